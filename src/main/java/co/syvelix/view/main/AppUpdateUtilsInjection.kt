/*
 * Resolves AppUpdateUtils from the receiver's Koin instance registry, keyed by class, definition
 * name, optional scope and a parameter supplier. Each invoke does a fresh lookup, and nothing is
 * cached here.
 */
package co.syvelix.view.main

import android.content.ComponentCallbacks

import co.syvelix.util.AppUpdateUtils

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.scope.Scope

class AppUpdateUtilsInjection(
    private val receiver: ComponentCallbacks, 
    private val name: String, 
    private val scope: Scope?, 
    private val parameters: () -> ParameterList) : Function0<AppUpdateUtils?> {
    override fun invoke(): AppUpdateUtils? {
        return receiver.getKoin().instanceRegistry.resolve(InstanceRequest(this.name, AppUpdateUtils::class, this.scope, this.parameters))
    }
}
