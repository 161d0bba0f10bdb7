/*
 * Response body of the checkout token call, read by Moshi from snake_case JSON keys.
 */
package co.syvelix.data.model.service.instore

import com.squareup.moshi.Json

data class CheckoutToken(
  @Json(name = "token") val token: String,
  @Json(name = "session_id") val sessionId: String,
  @Json(name = "expiry_seconds") val expirySeconds: Double
)
