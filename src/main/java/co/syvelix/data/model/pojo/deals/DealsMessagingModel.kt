/*
 * Holds the short and full titles for multiple-deals messaging, mapped from snake_case JSON keys.
 */
package co.syvelix.data.model.pojo.deals

import com.squareup.moshi.Json

data class DealsMessagingModel(
    @Json(name = "deals_multiple_default_short_title")
    val shortTitle: String,
    @Json(name = "deals_multiple_default_title")
    val title: String
)
