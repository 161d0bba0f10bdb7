/*
 * Creates a checkout from a request body and retrieves an existing one by id. Both calls answer
 * with the same response type under the checkouts prefix.
 */
package co.syvelix.sdk.core.internal.data.service

import co.syvelix.sdk.core.internal.data.model.api.checkout.CheckoutRequest
import co.syvelix.sdk.core.internal.data.model.api.checkout.CheckoutResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

private const val CHECKOUT_API_PREFIX = "checkouts"

internal interface CheckoutApi {

    @POST(CHECKOUT_API_PREFIX)
    suspend fun createCheckout(
        @Body request: CheckoutRequest,
    ): CheckoutResponse

    @GET("$CHECKOUT_API_PREFIX/{checkout_id}")
    suspend fun retrieveCheckout(
        @Path("checkout_id") checkoutId: String,
    ): CheckoutResponse
}
