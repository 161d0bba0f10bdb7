/*
 * Reply to creating a charge. Its status enum accepts only the JSON values authorised and
 * captured.
 */
package co.syvelix.sdk.core.internal.data.model.api

import com.squareup.moshi.Json

data class CreateChargeResponse(
    val id: String?,
    val status: ChargeResponseStatus?,
    val created: Int?
) {
    enum class ChargeResponseStatus {
        @Json(name = "authorised")
        AUTHORISED,

        @Json(name = "captured")
        CAPTURED
    }
}
