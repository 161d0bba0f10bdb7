/*
 * Names the card kinds; jsonVal repeats each @Json name so code can use the JSON string directly.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

enum class VirtualCardType(val jsonVal: String) {

    @Json(name = "ONLINE")
    EML("ONLINE"),

    @Json(name = "SINGLE_USE")
    MARQETA("SINGLE_USE"),

    @Json(name = "MULTI_USE")
    MARQETA_MULTI_USE("MULTI_USE")
}
