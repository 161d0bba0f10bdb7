package co.syvelix.view.mfa

import com.squareup.moshi.Json

import se.ansman.kotshi.JsonSerializable

/**
 * This class represents the error model coming from API.
 * @param message the error.
 */
@JsonSerializable
data class ErrorMessageModel(
    @Json(name = "message") val message: String
)
