/*
 * Lists token service providers, each decoded by Moshi from its JSON name and carrying a numeric
 * code.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

/**
 * Codes don't match ordinals: VISA has ordinal 0 but code 4, so the two are not interchangeable.
 */
enum class TokenServiceProvider(val code: Int) {
    @Json(name = "TOKEN_PROVIDER_VISA")
    TOKEN_PROVIDER_VISA(4),
    @Json(name = "TOKEN_PROVIDER_AMEX")
    TOKEN_PROVIDER_AMEX(2),
    @Json(name = "TOKEN_PROVIDER_MASTERCARD")
    TOKEN_PROVIDER_MASTERCARD(3),
    @Json(name = "TOKEN_PROVIDER_DISCOVER")
    TOKEN_PROVIDER_DISCOVER(5),
    @Json(name = "TOKEN_PROVIDER_EFTPOS")
    TOKEN_PROVIDER_EFTPOS(6),
    @Json(name = "TOKEN_PROVIDER_INTERAC")
    TOKEN_PROVIDER_INTERAC(7),
    @Json(name = "TOKEN_PROVIDER_OBERTHUR")
    TOKEN_PROVIDER_OBERTHUR(8),
    @Json(name = "TOKEN_PROVIDER_PAYPAL")
    TOKEN_PROVIDER_PAYPAL(9)
}
