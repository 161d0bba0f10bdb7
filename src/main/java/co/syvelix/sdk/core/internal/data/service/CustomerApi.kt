/*
 * Fetches the customer record with a GET to the userinfo endpoint.
 */
package co.syvelix.sdk.core.internal.data.service

import co.syvelix.sdk.core.internal.data.model.api.Customer
import retrofit2.http.GET

internal interface CustomerApi {
    @GET("userinfo")
    suspend fun getCustomer(): Customer
}
