// Stands in for Koin 1.x (not served by any registry): access to the started container.
package org.koin.standalone

import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.scope.Scope

/** Holds the container that startKoin made; a new start replaces it. */
object GlobalKoin {
    @Volatile
    private var current: KoinContext? = null

    val koinContext: KoinContext
        get() = current ?: error("Koin has not been started: call startKoin first")

    internal fun set(koin: KoinContext) {
        current = koin
    }
}

/** Any class may resolve from the started container. */
interface KoinComponent {
    fun getKoin(): KoinContext = GlobalKoin.koinContext
}

inline fun <reified T : Any> KoinComponent.get(
    name: String = "",
    scope: Scope? = null,
    noinline parameters: ParameterDefinition = emptyParameterDefinition()
): T = getKoin().instanceRegistry.resolve(InstanceRequest(name, T::class, scope, parameters))

/** Resolves on first read of the value. */
inline fun <reified T : Any> KoinComponent.inject(
    name: String = "",
    scope: Scope? = null,
    noinline parameters: ParameterDefinition = emptyParameterDefinition()
): Lazy<T> = lazy { get<T>(name, scope, parameters) }
