/*
 * Retrofit interface for the OAuth token endpoint: both calls POST form fields to the relative
 * path token and decode the reply into an AuthState, differing only in grant_type and the
 * credential sent.
 */
package co.syvelix.sdk.core.internal.data.service

import co.syvelix.sdk.core.internal.data.model.AuthState
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The grant_type defaults let callers pass only the client credentials and the code or refresh
 * token.
 */
internal interface AuthApi {

    /**
     * Exchanges the authorisation code of the web login (PKCE) for tokens.
     */
    @POST("token")
    @FormUrlEncoded
    suspend fun requestTokens(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("code") authorizationCode: String,
        @Field("code_verifier") codeVerifier: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("grant_type") grantType: String = "authorization_code",
    ): AuthState

    /**
     * Trades the refresh token for a new token set.
     */
    @POST("token")
    @FormUrlEncoded
    suspend fun refreshTokens(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token",
    ): AuthState
}
