/*
 * Single-field error body whose text Moshi reads from the message key.
 */
package co.syvelix.data.model.service.instore

import com.squareup.moshi.Json

data class ErrorMessage(
    @Json(name = "message")
    val message: String
)
