/*
 * Retrofit endpoint that POSTs a CheckoutTokenRequest to checkout/token and emits the resulting
 * CheckoutToken, wrapped in ApiResult, as an RxJava Observable.
 */
package co.syvelix.data.model.service.instore

import co.syvelix.data.model.service.ApiResult

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface CheckoutTokenApi {

    @POST("checkout/token")
    fun getCheckoutToken(@Body request: CheckoutTokenRequest): Observable<ApiResult<CheckoutToken>>
}
