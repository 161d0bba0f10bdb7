/*
 * Declares the Retrofit calls for referrals: reading a referrer's details and posting sent
 * invites, each returning an Observable of ApiResult.
 */
package co.syvelix.data.service

import co.syvelix.data.model.pojo.referfriend.ReferrerDetailsResponse
import co.syvelix.data.model.pojo.referfriend.SendInvitesRequest
import co.syvelix.data.model.pojo.referfriend.SendInvitesResponse
import co.syvelix.data.model.service.ApiResult

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * get referral details
 */
interface ReferralApi {

    /**
     * Retrofit URL-encodes consumerId into the path, so "42" requests details/referrer/42; here
     * the id is a String.
     */
    @GET("details/referrer/{consumerId}")
    fun getReferrerDetails(@Path("consumerId") consumerId: String): Observable<ApiResult<ReferrerDetailsResponse>>

    /**
     * Posts SendInvitesRequest as the JSON body.
     */
    @POST("inviteSent")
    fun sendInvites(@Body inviteRequest: SendInvitesRequest):
        Observable<ApiResult<SendInvitesResponse>>

}
