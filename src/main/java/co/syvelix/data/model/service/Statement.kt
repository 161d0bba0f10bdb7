/*
 * Holds one account statement as decoded by Moshi, with each snake_case JSON key mapped to a
 * camelCase property through @Json.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

import org.threeten.bp.ZonedDateTime

data class Statement(
    val title: String,
    @Json(name = "period_start") val periodStart: ZonedDateTime,
    @Json(name = "period_end") val periodEnd: ZonedDateTime,
    @Json(name = "opening_balance") val openingBalance: Double,
    @Json(name = "closing_balance") val closingBalance: Double,
    @Json(name = "interest_free_balance") val interestFreeBalance: Double?,
    @Json(name = "available_funds") val availableFunds: Double?,
    @Json(name = "created_time") val createdTime: ZonedDateTime,
    val id: String
)
