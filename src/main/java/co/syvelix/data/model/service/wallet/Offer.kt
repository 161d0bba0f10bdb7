/*
 * Holds one offer parsed from JSON, with image_url and _links mapped to Kotlin names; only type
 * and description are non-null.
 */
package co.syvelix.data.model.service.wallet

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.RefLink

import com.squareup.moshi.Json

data class Offer(
    val type: ProductType,
    val name: String?,
    val description: String,
    @Json(name = "image_url") val imageUrl: String?,
    @Json(name = "_links") val refLinks: List<RefLink>?
)
