/*
 * Moshi wrapper that reads the created card from the "card" key.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

data class VirtualCardCreateResponse(
    @Json(name = "card")
    val card: VirtualCard
)
