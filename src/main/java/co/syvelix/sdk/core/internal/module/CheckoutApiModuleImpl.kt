package co.syvelix.sdk.core.internal.module

import co.syvelix.sdk.core.internal.data.model.FlowType

import okhttp3.Interceptor

/**
 * Checkout API module implementation.
 *
 * The checkout API auth interceptor is created lazily,
 * on its first use.
 */
internal object CheckoutApiModuleImpl : AbstractApiModule() {
    /**
     * Bound to CHECKOUT, so matching requests carry the client token, never the payment token.
     */
    override val apiAuthInterceptor: Interceptor by lazy {
        createApiAuthInterceptor(FlowType.CHECKOUT, hosts)
    }
}
