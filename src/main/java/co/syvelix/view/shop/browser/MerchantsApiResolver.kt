/*
 * Lazily resolves the MerchantsApi from the Koin container reachable through the given component,
 * using the stored name, scope and parameters.
 */
package co.syvelix.view.shop.browser

import android.content.ComponentCallbacks
import co.syvelix.data.service.MerchantsApi
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope

internal class MerchantsApiResolver(
    private val callbacks: ComponentCallbacks,
    private val name: String,
    private val scope: Scope?,
    private val parameters: ParameterDefinition) : Function0<MerchantsApi> {

    /**
     * Each invocation performs a new registry lookup, so whether the same instance comes back
     * depends on how Koin declared it.
     */
    override fun invoke(): MerchantsApi = callbacks.getKoin().instanceRegistry.resolve(
        InstanceRequest(
            name,
            MerchantsApi::class,
            scope,
            parameters))
}
