/*
 * Resolves CheckoutRepository from Koin's instance registry for the given component, using the
 * supplied name, optional scope and parameters. Each invoke asks the registry again, and the
 * result comes back typed as Any, so callers must cast it.
 */
package co.syvelix.view.instore.v2

import android.content.ComponentCallbacks

import co.syvelix.data.repository.CheckoutRepository

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.scope.Scope

internal class ResolveCheckoutRepository(private val callbacks: ComponentCallbacks, private val name: String,
                      private val scope: Scope?, private val parameters: ParametersDefinition?) : Function0<Any> {
    override operator fun invoke(): Any = callbacks.getKoin().instanceRegistry.resolve(
            InstanceRequest(name,
                    CheckoutRepository::class,
                    scope,
                    parameters
            )
    )
}
