/*
 * Request body for the checkout token call; only sessionId is nullable, while consumerId and
 * deviceToken are required.
 */
package co.syvelix.data.model.service.instore

import com.squareup.moshi.Json

data class CheckoutTokenRequest(
  @Json(name = "consumerId")
  val consumerId: Int,
  @Json(name = "deviceToken")
  val deviceToken: String,
  @Json(name = "sessionId")
  val sessionId: String?
)
