/*
 * Moshi-mapped service type that pairs a name and product with a reference code.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

data class Type(
    @Json(name = "name")
    val name: String,
    @Json(name = "product")
    val product: ProductType,
    @Json(name = "referenceCode")
    val referenceCode: String
)
