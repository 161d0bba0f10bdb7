/*
 * Fetches the full offer list in a single unpaged GET, wrapped in ApiResult.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.wallet.Offer

import io.reactivex.Observable

import retrofit2.http.GET

interface OffersApi {

    @GET("offers")
    fun getOffers(): Observable<ApiResult<List<Offer>>>
}
