/*
 * JSON body for mfa/verify, giving the consumer, device token and entered code.
 */
package co.syvelix.data.service

import com.squareup.moshi.Json

data class MfaVerifyRequest(
    @Json(name = "deviceToken") val deviceToken: String,
    @Json(name = "code") val code: String,
    @Json(name = "consumerId") val consumerId: Int,
)
