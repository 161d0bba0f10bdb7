/*
 * Unlike SingletonHolder3, builds a fresh instance from three arguments on each call.
 */
package co.syvelix.sdk.common.internal.di

open class FactoryHolder3<out T, in A, in B, in C>(private var creator: (A, B, C) -> T) {
    fun getInstance(arg1: A, arg2: B, arg3: C): T {
        return creator(arg1, arg2, arg3)
    }
}
