/*
 * Moshi reads a charge from snake_case JSON with amounts kept as strings. Every field except
 * metadata and created is nullable, so absent keys become null.
 */
package co.syvelix.sdk.core.internal.data.model.api

import com.squareup.moshi.Json

@Suppress("KotlinDataclassWithTooManyArguments")
data class Charge(
    val id: String?,
    val reference: String?,
    val amount: String?,
    @Json(name = "captured_amount") val capturedAmount: String?,
    @Json(name = "refunded_amount") val refundedAmount: String?,
    val status: ChargeStatus?,
    @Json(name = "account_id") val accountId: String?,
    val metadata: Map<String, Any>? = null,
    val created: Int = 0
) {
    enum class ChargeStatus {
        @Json(name = "authorised")
        AUTHORISED,

        @Json(name = "captured")
        CAPTURED,

        @Json(name = "cancelled")
        CANCELLED,

        @Json(name = "refunded")
        REFUNDED,

        @Json(name = "partially_captured")
        PARTIALLY_CAPTURED,
        UNKNOWN,
    }
}
