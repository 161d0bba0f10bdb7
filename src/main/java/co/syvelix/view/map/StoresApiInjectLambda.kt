/*
 * Resolves StoresApi through Koin: each invocation asks the component's Koin instance registry for
 * a StoresApi matching the stored name, scope and parameters, and returns it untyped.
 */
package co.syvelix.view.map

import android.content.ComponentCallbacks
import co.syvelix.data.service.StoresApi
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

internal class StoresApiInjectLambda(
 private val callbacks: ComponentCallbacks, private val name: String, private val scope: Scope?, private val parameters: ParameterDefinition
)
 : () -> Any? {
 override fun invoke(): Any? {
  return callbacks.getKoin().instanceRegistry.resolve<Any>(
   InstanceRequest(
   name, StoresApi::class, scope, parameters))
 }
}
