/*
 * Wraps the token calls of the auth API, adding the client id and secret from ZipSDKContext to the
 * code exchange and to the refresh; revocation sends only the token.
 */
package co.syvelix.sdk.core.internal.data.repository

import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.AuthState

internal object AuthRepository : AbstractRepository() {

    /**
     * code, codeVerifier and redirectUri go to requestTokens unchanged alongside the client
     * credentials.
     */
    suspend fun getAccessToken(
        code: String,
        codeVerifier: String,
        redirectUri: String
    ): AuthState {
        return apiModule.authApi.requestTokens(
            clientId = ZipSDKContext.clientId,
            clientSecret = ZipSDKContext.clientSecret,
            authorizationCode = code,
            codeVerifier = codeVerifier,
            redirectUri = redirectUri
        )
    }

    suspend fun refreshTokens(refreshToken: String): AuthState {
        return apiModule.authApi.refreshTokens(
            clientId = ZipSDKContext.clientId,
            clientSecret = ZipSDKContext.clientSecret,
            refreshToken = refreshToken
        )
    }

    /**
     * The refresh token is sent as the token to revoke, and nothing is returned.
     */
    suspend fun revokeTokens(refreshToken: String) {
        apiModule.revokeApi.revokeTokens(token = refreshToken)
    }
}
