/*
 * Resolves StaticRepository from the receiver's Koin registry by class, name and scope each time
 * it is invoked. It is internal, so only code in this module can create this resolver.
 */
package co.syvelix.view.main

import android.content.ComponentCallbacks

import co.syvelix.data.repository.StaticRepository

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.scope.Scope

internal class StaticRepositoryInjection(
    private val receiver: ComponentCallbacks, 
    private val name: String, 
    private val scope: Scope?, 
    private val parameters: () -> ParameterList) : Function0<StaticRepository?> {
    override fun invoke(): StaticRepository? {
        return receiver.getKoin().instanceRegistry.resolve(InstanceRequest(this.name, StaticRepository::class, this.scope, this.parameters))
    }
}
