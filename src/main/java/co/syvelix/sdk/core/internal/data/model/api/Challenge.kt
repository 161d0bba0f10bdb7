/*
 * Kotshi-serialized challenge holding a phone number split into numeric country code and number,
 * plus optional metadata.
 */
package co.syvelix.sdk.core.internal.data.model.api

import com.squareup.moshi.Json
import se.ansman.kotshi.JsonSerializable

@JsonSerializable
data class Challenge(
    @Json(name = "country_code") val countryCode: Int,
    @Json(name = "phone_number") val phoneNumber: String,
    @Json(name = "client_ip") val clientIp: String,
    val metadata: Map<String, Any>?,
)
