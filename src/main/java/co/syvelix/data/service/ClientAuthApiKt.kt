@file:JvmName("ClientAuthApiKt")

package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.sdk.AuthSDKRequest
import co.syvelix.data.model.service.sdk.AuthSDKResponse
import io.reactivex.Observable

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
