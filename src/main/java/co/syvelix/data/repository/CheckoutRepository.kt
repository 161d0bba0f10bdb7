/*
 * Forwards checkout requests to three APIs: one for checkout tokens, one for in-store orders and
 * one for QR charges. Each method passes its arguments unchanged to a single API call and returns
 * that call's Observable of ApiResult as is, with no mapping, caching or scheduling. The class
 * keeps no state beyond the three APIs passed to its constructor, so this code imposes no order on
 * its calls.
 */
package co.syvelix.data.repository

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.checkout.instore.InStoreCheckoutOrderResponse
import co.syvelix.data.model.service.checkout.instore.InstoreCheckoutOrderApi
import co.syvelix.data.model.service.checkout.instore.InstoreCheckoutOrderRequest
import co.syvelix.data.model.service.checkout.qr.QrChargePostRequest
import co.syvelix.data.model.service.checkout.qr.QrChargePostResponse
import co.syvelix.data.model.service.checkout.qr.QrOrderApi
import co.syvelix.data.model.service.instore.CheckoutToken
import co.syvelix.data.model.service.instore.CheckoutTokenApi
import co.syvelix.data.model.service.instore.CheckoutTokenRequest

import io.reactivex.Observable

import kotlin.Unit

class CheckoutRepository(
    private val checkoutTokenApi: CheckoutTokenApi,
    private val instoreCheckOutOrderApi: InstoreCheckoutOrderApi,
    private val qrOrderApi: QrOrderApi
) {

    fun getCheckoutToken(checkoutTokenRequest: CheckoutTokenRequest): Observable<ApiResult<CheckoutToken>> {
        return checkoutTokenApi.getCheckoutToken(checkoutTokenRequest)
    }

    fun checkoutInstoreOrder(instoreCheckoutOrder: InstoreCheckoutOrderRequest): Observable<ApiResult<InStoreCheckoutOrderResponse>> {
        return instoreCheckOutOrderApi.getCheckoutOrder(instoreCheckoutOrder)
    }

    /**
     * Confirm and cancel both name the order by orderId together with consumerId, and their
     * ApiResult<Unit> carries only success or failure, with no response data.
     */
    fun confirmInstoreOrder(
        orderId: Int,
        consumerId: Int
    ): Observable<ApiResult<Unit>> {
        return instoreCheckOutOrderApi.confirmCheckoutOrder(orderId, consumerId)
    }

    fun cancelInstoreOrder(orderId: Int, consumerId: Int): Observable<ApiResult<Unit>> {
        return instoreCheckOutOrderApi.cancelCheckoutOrder(orderId, consumerId)
    }

    fun confirmQrOrder(
        request: QrChargePostRequest
    ): Observable<ApiResult<QrChargePostResponse>> {
        return qrOrderApi.qrChargePostRequest(
            request
        )
    }

}
