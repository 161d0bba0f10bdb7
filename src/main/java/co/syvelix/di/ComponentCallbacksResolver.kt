/*
 * Wraps a named Koin lookup, tied to an Android ComponentCallbacks, in a function that resolves
 * the instance anew on each call.
 */
package co.syvelix.di

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

class ComponentCallbacksResolver(
    private val callbacks: ComponentCallbacks,
    private val name: String,
    private val scope: Scope,
    private val parameters: ParameterDefinition
) : () -> Any? {

    override fun invoke(): Any? {
        val instanceRegistry = callbacks.getKoin().instanceRegistry
        // Asks for type Any, so callers must cast the result.
        return instanceRegistry.resolve(InstanceRequest(name, Any::class, scope, parameters))
    }
}
