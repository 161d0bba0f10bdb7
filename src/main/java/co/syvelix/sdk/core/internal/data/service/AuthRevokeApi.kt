/*
 * Revokes a token with a form-encoded POST to the revocation endpoint; callers that omit the hint
 * send it as a refresh token.
 */
package co.syvelix.sdk.core.internal.data.service

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface AuthRevokeApi {

    @POST("revocation")
    @FormUrlEncoded
    suspend fun revokeTokens(
        @Field("token") token: String,
        @Field("token_type_hint") tokenTypeHint: String = "refresh_token",
    )
}
