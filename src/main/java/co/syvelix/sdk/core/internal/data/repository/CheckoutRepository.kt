/*
 * Creates a checkout through the current flow's checkout API; the request goes out unchanged and
 * the response is returned as is, with only a debug log added.
 */
package co.syvelix.sdk.core.internal.data.repository

import co.syvelix.sdk.core.internal.data.model.api.checkout.CheckoutRequest
import co.syvelix.sdk.core.internal.data.model.api.checkout.CheckoutResponse

internal object CheckoutRepository : AbstractRepository() {

    suspend fun createCheckout(
        request: CheckoutRequest,
    ): CheckoutResponse {
        logger.debug("Creating a checkout request...")

        return apiModule.checkoutApi.createCheckout(
            request,
        )
    }
}
