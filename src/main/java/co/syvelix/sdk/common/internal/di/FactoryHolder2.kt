/*
 * Builds a new instance from two arguments on every call, caching nothing.
 */
package co.syvelix.sdk.common.internal.di

open class FactoryHolder2<out T, in A, in B>(private var creator: (A, B) -> T) {
    fun getInstance(arg1: A, arg2: B): T {
        return creator(arg1, arg2)
    }
}
