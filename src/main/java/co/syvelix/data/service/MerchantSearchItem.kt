/*
 * Describes one merchant search result that Moshi maps from snake_case JSON keys; name, url and
 * score must be present, and every other field may be null.
 */
package co.syvelix.data.service

import com.squareup.moshi.Json

data class MerchantSearchItem(
    @Json(name = "complete_images") val completeImages: List<String>?,
    @Json(name = "images") val images: List<String>?,
    @Json(name = "logo_images") val logoImages: List<String>?,
    @Json(name = "profile_images") val profileImages: List<String>?,
    val name: String,
    @Json(name = "has_images") val hasImages: Int?,
    @Json(name = "sales_channel") val salesChannel: Int?,
    val id: String?,
    val type: MerchantType?,
    val url: String,
    @Json(name = "marketing_weight") val marketingWeight: Int?,
    @Json(name = "score") val score: Double,
)
