/*
 * Declares the reward endpoints as Retrofit calls that return Observables of ApiResult. Paths join
 * the prefixes from RewardApiKt: the feed is under v3/public, balance and activity are under
 * v4/beamers/reward, and collect is under v4/zip/reward.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.reward.RewardActivityResponse
import co.syvelix.data.model.service.reward.RewardBalance
import co.syvelix.data.model.service.reward.RewardFeedResponse
import co.syvelix.data.model.service.reward.RewardRedeemRequest
import co.syvelix.data.model.service.reward.RewardRedeemResponse
import co.syvelix.util.deviceInfo

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Query

interface RewardApi {

    /**
     * deviceInfoHeader defaults to deviceInfo and is sent as X-HEADER-DEVICE-STATUS; Retrofit
     * omits the header when the value is null.
     */
    @GET(BEAM_API_V3_PREFIX + "/feed")
    fun getFeeds(
        @Header(BEAM_API_DEVICE_STATUS_HEADER) deviceInfoHeader: String? = deviceInfo
    ): Observable<ApiResult<RewardFeedResponse>>

    @GET(BEAM_API_V4_BEAMERS_PREFIX + "/balance")
    fun getBalance(): Observable<ApiResult<RewardBalance>>

    /**
     * The only PUT here; it sends RewardRedeemRequest as the JSON body.
     */
    @PUT(BEAM_API_V4_ZIP_PREFIX + "/collect")
    fun redeem(
        @Body redeemRequest: RewardRedeemRequest
    ): Observable<ApiResult<RewardRedeemResponse>>

    /**
     * pagination is sent as skip and take defaults to 20, giving for example skip=40&take=20.
     */
    @GET(BEAM_API_V4_BEAMERS_PREFIX + "/activity")
    fun getActivities(
        @Query("skip") pagination: Int,
        @Query("take") maxPaginationRecordNumber: Int = BEAM_API_ACTIVITIES_MAX_PAGINATION_RECORD_NUMBER
    ): Observable<ApiResult<RewardActivityResponse>>
}
