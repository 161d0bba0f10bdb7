/*
 * Retrofit endpoints for submitting a giftcard order and polling its status; the poll call returns
 * the whole Response so its headers, which set the polling delay and period, can be read.
 */
package co.syvelix.view.giftcards

import co.syvelix.data.model.service.ApiResult
import co.syvelix.view.giftcards.data.GiftcardStatusResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface GiftcardsOrderApi {

    @POST("api/placeorder")
    fun placeOrder(
        @Body request: GiftcardOrder
    ): Observable<ApiResult<Unit>>

    @POST("api/order/poll")
    fun pollOrder(@Body request: GiftcardPollRequest): Observable<ApiResult<Response<GiftcardStatusResponse>>>
}
