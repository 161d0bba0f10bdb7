/*
 * Exposes client token requests by passing the AuthSDKRequest to the imported requestTokens
 * extension on ClientAuthApi and returning its Observable unchanged; the body uses no ZipLogger or
 * KoinComponent members.
 */
package co.syvelix.data.repository

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.sdk.AuthSDKRequest
import co.syvelix.data.model.service.sdk.AuthSDKResponse
import co.syvelix.data.service.ClientAuthApi
import co.syvelix.data.service.requestTokens
import co.syvelix.util.ZipLogger

import io.reactivex.Observable

import org.koin.standalone.KoinComponent

class ClientAuthRepository(private val clientAuthApi: ClientAuthApi) : ZipLogger, KoinComponent {

    fun apiMethod(request: AuthSDKRequest): Observable<ApiResult<AuthSDKResponse>> {
        return clientAuthApi.requestTokens(request)
    }
}
