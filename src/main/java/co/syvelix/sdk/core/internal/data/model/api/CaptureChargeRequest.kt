/*
 * JSON body for capturing a charge; amount is a string, reference optional.
 */
package co.syvelix.sdk.core.internal.data.model.api

import se.ansman.kotshi.JsonSerializable

@JsonSerializable
data class CaptureChargeRequest(
    val amount: String,
    val reference: String?,
)
