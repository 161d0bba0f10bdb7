/*
 * Holds one account transaction decoded by Moshi, with its debit or credit type read from
 * lowercase JSON strings.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

import org.threeten.bp.ZonedDateTime

data class Transaction(
    val id: String,
    val description: String,
    @Json(name = "date") val dateTime: ZonedDateTime,
    val type: Type,
    val classification: String,
    val amount: Double,
    @Json(name = "merchant_reference") val merchantRef: String,
    @Json(name = "merchant_name") val merchantName: String,
    val reference: String
) {
    enum class Type {
        @Json(name = "debit")
        DEBIT,
        @Json(name = "credit")
        CREDIT,
    }
}
