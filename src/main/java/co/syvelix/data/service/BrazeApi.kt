/*
 * Declares Retrofit calls that read and set a customer's subscription-group states on the
 * subscription service. Reads return a map from each group to whether the customer is subscribed.
 */
package co.syvelix.data.service

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.braze.BrazeSubscriptionGroup
import co.syvelix.data.model.service.braze.BrazeSubscriptionRequest
import co.syvelix.data.model.service.braze.BrazeSubscriptionStatusUpdateResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BrazeApi {

    @GET("subscription/user/status")
    fun getUserSubscriptionStatus(
        @Query("external_id") customerId: String,
        @Query("api_key") apiKey: String = ZipApp.context.getString(R.string.braze_group_subscription_api_key)
    ): Observable<ApiResult<Map<BrazeSubscriptionGroup, Boolean>>>

    @POST("subscription/status/set")
    fun updateUserSubscriptionStatus(
        @Body request: BrazeSubscriptionRequest
    ): Observable<ApiResult<BrazeSubscriptionStatusUpdateResponse>>
}
