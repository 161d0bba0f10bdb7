/*
 * Push-tokenization details from the server, with the network and token service provider read into
 * enums.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

/**
 * Every field is nullable, so callers must check for null before using any value.
 */
data class VirtualCardTokenizeResponseData(
    val displayName: String?,
    val lastDigits: String?,
    @Json(name = "network") val network: VirtualCardNetwork?,
    val opaquePaymentCard: String?,
    @Json(name = "tokenServiceProvider") val tokenServiceProvider: TokenServiceProvider?,
    val userAddress: VirtualCardTokenizeUserAddress?
)
