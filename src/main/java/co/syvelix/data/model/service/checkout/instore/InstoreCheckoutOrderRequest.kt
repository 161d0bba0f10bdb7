package co.syvelix.data.model.service.checkout.instore

import com.squareup.moshi.Json

/**
 * Represents the request body for the in-store order
 * api.
 *
 * @param consumerId The affiliated consumer id.
 * @param sessionId The session id.
 */
data class InstoreCheckoutOrderRequest(
    @Json(name = "consumerId")
    val consumerId: Int,
    @Json(name = "sessionId")
    val sessionId: String
)
