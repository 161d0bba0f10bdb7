/*
 * Maps the network names in JSON to enum values, each with its own numeric code.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

/**
 * The codes do not follow declaration order, for example INTERAC is 5 while MASTERCARD is 3.
 */
enum class VirtualCardNetwork(val code: Int) {
    @Json(name = "Amex")
    AMEX(1),

    @Json(name = "Discover")
    DISCOVER(2),

    @Json(name = "Interac")
    INTERAC(5),

    @Json(name = "Mastercard")
    MASTERCARD(3),

    @Json(name = "Visa")
    VISA(4)
}
