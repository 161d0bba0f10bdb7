/*
 * Defers a named Koin lookup through a KoinComponent; every invoke queries the registry again with
 * the stored scope and parameters.
 */
package co.syvelix.di

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope
import org.koin.standalone.KoinComponent

class KoinComponentResolver(
    private val component: KoinComponent,
    private val name: String,
    private val scope: Scope,
    private val parameters: ParameterDefinition
) : () -> Any? {

    override fun invoke(): Any? {
        val instanceRegistry = component.getKoin().instanceRegistry
        // Asks for Any, leaving the cast to the caller.
        return instanceRegistry.resolve(InstanceRequest(name, Any::class, scope, parameters))
    }
}
