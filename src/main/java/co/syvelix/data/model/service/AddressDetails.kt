package co.syvelix.data.model.service

import com.squareup.moshi.Json

/**
 * An address as sent in a customer profile; every field may be null.
 */
data class AddressDetails(
    @Json(name = "city") val city: String?,
    @Json(name = "country") val country: String?,
    @Json(name = "line1") val line1: String?,
    @Json(name = "line2") val line2: String?,
    @Json(name = "postCode") val postCode: String?,
    @Json(name = "state") val state: String?
)
