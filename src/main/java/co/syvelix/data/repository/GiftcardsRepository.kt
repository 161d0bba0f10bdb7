/*
 * Passes gift card orders and status polls straight to the order API and returns its observables
 * unchanged, keeping no state of its own.
 */
package co.syvelix.data.repository

import co.syvelix.data.model.service.ApiResult
import co.syvelix.view.giftcards.GiftcardOrder
import co.syvelix.view.giftcards.GiftcardPollRequest
import co.syvelix.view.giftcards.GiftcardsOrderApi
import co.syvelix.view.giftcards.data.GiftcardStatusResponse
import io.reactivex.Observable
import retrofit2.Response

class GiftcardsRepository(private val giftcardOrderApi: GiftcardsOrderApi) {
    fun placeOrder(request: GiftcardOrder): Observable<ApiResult<Unit>> {
        return giftcardOrderApi.placeOrder(request)
    }
    
    /**
     * The result wraps the raw Retrofit Response, so callers can read the HTTP status.
     */
    fun pollOrder(request: GiftcardPollRequest): Observable<ApiResult<Response<GiftcardStatusResponse>>> {
        return giftcardOrderApi.pollOrder(request)
    }
}
