/*
 * Holds a user access token; the token is nullable and may be absent.
 */
package co.syvelix.data.model.service

data class VirtualCardUserAccessTokenResponse(
    val token: String?
)
