/*
 * Declares three Retrofit MFA calls that return Observables of ApiResult<Unit>, so callers learn
 * only success or failure, with no payload.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MfaApi {
    /**
     * consumerId goes in the query string, and the POST carries no body.
     */
    @POST("mfa/send")
    fun getMfaSendCode(@Query("consumerId") consumerId: Int): Observable<ApiResult<Unit>>

    /**
     * The code, deviceToken and consumerId travel together as the JSON body.
     */
    @POST("mfa/verify")
    fun getMfaVerification(@Body request: MfaVerifyRequest): Observable<ApiResult<Unit>>

    @GET("mfa/check")
    fun checkMfa(
        @Query("consumerId") consumerId: Int,
        @Query("deviceToken") deviceToken: String,
    ): Observable<ApiResult<Unit>>
}
