package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.Json

/**
 * Lists default to empty and score to 0; marketingWeight, online, instore, unavailable, type and
 * urlKey have no default and must be passed.
 */
data class MerchantDetails(
    val id: String? = null,
    val name: String? = null,
    val images: List<String> = listOf(),
    @Json(name = "profile_images") val profileImages: List<String> = listOf(),
    @Json(name = "logo_images") val logoImages: List<String> = listOf(),
    @Json(name = "marketing_weight") val marketingWeight: Double?,
    val url: String? = null,
    val online: Boolean?,
    val instore: Boolean?,
    val unavailable: Boolean?,
    val tags: List<String> = listOf(),
    val type: String?,
    val score: Int = 0,
    @Json(name = "url_key") val urlKey: String?,
    val offers: List<Deal> = listOf()
)
