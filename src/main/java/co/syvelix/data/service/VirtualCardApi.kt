/*
 * Retrofit endpoints for virtual cards: list, create or fetch, block, unblock, user auth token and
 * Google Pay tokenizing. Each returns an RxJava Observable of ApiResult. Each path starts with a
 * slash, so Retrofit resolves it from the host root and drops any path on the base URL.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.VirtualCardCreateRequest
import co.syvelix.data.model.service.VirtualCardCreateResponse
import co.syvelix.data.model.service.VirtualCardGetResponse
import co.syvelix.data.model.service.VirtualCardTokenizeRequest
import co.syvelix.data.model.service.VirtualCardTokenizeResponse
import co.syvelix.data.model.service.VirtualCardUserAccessTokenResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface VirtualCardApi {

    /**
     * Called without an argument, the Kotlin default sends type=MULTI_USE.
     */
    @GET("/cards")
    fun getMultiUseVirtualCards(
        @Query("type") type: String = "MULTI_USE"
    ): Observable<ApiResult<VirtualCardGetResponse>>

    @POST("/cards")
    fun getOrCreateVirtualCard(@Body virtualCardCreateRequest: VirtualCardCreateRequest): Observable<ApiResult<VirtualCardCreateResponse>>

    /**
     * Uses the same POST /cards as getOrCreateVirtualCard. A null type is left out of the query,
     * so both methods then send the same request.
     */
    @POST("/cards")
    fun getVirtualCard(
        @Body virtualCardCreateRequest: VirtualCardCreateRequest,
        @Query("type") type: String? = null,
    ): Observable<ApiResult<VirtualCardCreateResponse>>

    /**
     * Success has no payload, hence Unit. The id fills the {id} segment.
     */
    @PUT("/cards/{id}/block")
    fun blockVirtualCard(@Path("id") id: String): Observable<ApiResult<Unit>>

    @PUT("/cards/{id}/unblock")
    fun unblockVirtualCard(@Path("id") id: String): Observable<ApiResult<Unit>>

    @POST("/cards/userauthtoken")
    fun userAuthToken(): Observable<ApiResult<VirtualCardUserAccessTokenResponse>>

    @POST("/digitalwallet/googlepay")
    fun tokenize(@Body tokenizeRequest: VirtualCardTokenizeRequest): Observable<ApiResult<VirtualCardTokenizeResponse>>
}
