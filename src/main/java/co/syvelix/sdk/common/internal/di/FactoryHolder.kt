/*
 * Holds a creator function and returns whatever it makes from each argument given to getInstance.
 */
package co.syvelix.sdk.common.internal.di

open class FactoryHolder<out T, in A>(private var creator: (A) -> T) {
    /**
     * Runs the creator again on every call; nothing is cached here.
     */
    fun getInstance(arg: A): T {
        return creator(arg)
    }
}
