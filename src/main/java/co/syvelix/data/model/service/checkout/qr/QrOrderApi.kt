/*
 * Retrofit calls wrapped as RxJava Observables of ApiResult: one posts a charge, the other fetches
 * a checkout order.
 */
package co.syvelix.data.model.service.checkout.qr

import co.syvelix.data.model.service.ApiResult

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface QrOrderApi {
    @POST("/charges")
    fun qrChargePostRequest(@Body body: QrChargePostRequest): Observable<ApiResult<QrChargePostResponse>>

    @GET
    fun getQrCheckoutOrder(@Url url: String): Observable<ApiResult<QrCheckoutOrderResponse>>
}
