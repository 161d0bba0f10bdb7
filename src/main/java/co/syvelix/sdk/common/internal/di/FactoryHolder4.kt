/*
 * Runs the four-argument creator on every call, and no instance is kept between calls.
 */
package co.syvelix.sdk.common.internal.di

open class FactoryHolder4<out T, in A, in B, in C, in D>(
    private var creator: (A, B, C, D) -> T,
) {
    fun getInstance(arg1: A, arg2: B, arg3: C, arg4: D): T {
        return creator(arg1, arg2, arg3, arg4)
    }
}
