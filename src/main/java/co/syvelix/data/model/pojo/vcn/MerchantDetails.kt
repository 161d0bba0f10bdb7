package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.Json

/**
 * Lists default to empty, score to 0 and the rest to null.
 */
data class MerchantDetails(
    val id: String? = null,
    val name: String? = null,
    val images: List<String> = listOf(),
    @Json(name = "profile_images") val profileImages: List<String> = listOf(),
    @Json(name = "logo_images") val logoImages: List<String> = listOf(),
    @Json(name = "marketing_weight") val marketingWeight: Double? = null,
    val url: String? = null,
    val online: Boolean? = null,
    val instore: Boolean? = null,
    val unavailable: Boolean? = null,
    val tags: List<String> = listOf(),
    val type: String? = null,
    val score: Int = 0,
    @Json(name = "url_key") val urlKey: String? = null,
    val offers: List<Deal> = listOf()
)
