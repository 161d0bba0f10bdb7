/*
 * Deal record with every field nullable, mapped from snake_case JSON keys, with start and end
 * dates held as ZonedDateTime values.
 */
package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.Json
import org.threeten.bp.ZonedDateTime

data class Deal(
    val title: String?,
    @Json(name = "offer_url") val offerUrl: String?,
    @Json(name = "end_date") val endDate: ZonedDateTime?,
    @Json(name = "start_date") val startDate: ZonedDateTime?,
    @Json(name = "short_title") val shortTitle: String?,
    @Json(name = "discount_code") val discountCode: String?,
    val campaign: String?
)
