/*
 * Acts as a supplier: each invoke asks the Koin container reached through the component for a
 * BiometricHelper matching the stored name, scope and parameters.
 */
package co.syvelix.view.tapandzip.management

import android.content.ComponentCallbacks
import co.syvelix.view.pin.BiometricHelper
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

/**
 * Resolves the [BiometricHelper] from Koin for the given component.
 */
class BiometricHelperInject(
    private val callbacks: ComponentCallbacks,
    private val name: String,
    private val scope: Scope?,
    private val parameters: ParameterDefinition
) : () -> BiometricHelper {
    override fun invoke(): BiometricHelper {
        // Nothing is cached here, so every call goes back to the instance registry.
        return callbacks.getKoin().instanceRegistry.resolve(
            InstanceRequest(name, BiometricHelper::class, scope, parameters)
        )
    }
}
