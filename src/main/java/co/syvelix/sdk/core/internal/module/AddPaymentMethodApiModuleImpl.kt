/*
 * Gives the inherited API clients an auth interceptor built for the subscription flow and the
 * shared hosts.
 */
package co.syvelix.sdk.core.internal.module

import co.syvelix.sdk.core.internal.data.model.FlowType
import okhttp3.Interceptor

internal object AddPaymentMethodApiModuleImpl : AbstractApiModule() {

    override val apiAuthInterceptor: Interceptor by lazy {
        createApiAuthInterceptor(FlowType.SUBSCRIPTION, hosts)
    }
}
