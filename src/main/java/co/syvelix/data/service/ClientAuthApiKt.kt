@file:JvmName("ClientAuthApiKt")

package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.sdk.AuthSDKRequest
import co.syvelix.data.model.service.sdk.AuthSDKResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The token endpoint (base ".../connect/") as used by the client SDK login: the merchant client
 * and the app's own client are exchanged together for tokens.
 */
interface ClientAuthApi {
    @POST("token")
    @FormUrlEncoded
    fun authorize(
        @Field("grant_type") grantType: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("app_client_id") appClientId: String,
        @Field("app_client_secret") appClientSecret: String,
        @Field("scope") scope: String
    ): Observable<ApiResult<AuthSDKResponse>>
}

fun ClientAuthApi.requestTokens(
    request: AuthSDKRequest
): Observable<ApiResult<AuthSDKResponse>> {
    // run exposes the request's fields unqualified; the argument order must match authorize's
    // parameters, after the fixed "sdk_native" value.
    return request.run {
        authorize(
            "sdk_native",
            clientId,
            clientSecret,
            appClientId,
            appClientSecret,
            scope
        )
    }
}
