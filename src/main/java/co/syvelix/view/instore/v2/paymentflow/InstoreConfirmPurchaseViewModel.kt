/*
 * Backs the in-store purchase confirmation screen with the order response held in an
 * InstoreCheckoutModel. Each property reads straight from that response on every access. The two
 * web-service calls pass the response id and the consumer id to the repository. setup must run
 * first, since model is lateinit and any read before it throws; setup also casts, so any other
 * CheckoutModel fails with ClassCastException.
 */
package co.syvelix.view.instore.v2.paymentflow

import co.syvelix.data.model.pojo.instore.CheckoutModel
import co.syvelix.data.model.pojo.instore.InstoreCheckoutModel
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.checkout.instore.InStoreCheckoutOrderResponse
import co.syvelix.data.model.service.mapToAny
import co.syvelix.data.repository.CheckoutRepository
import co.syvelix.view.base.DisposableContextViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class InstoreConfirmPurchaseViewModel : DisposableContextViewModel(), KoinComponent,
    ConfirmPurchaseViewModel {

    private val checkoutRepository by inject<CheckoutRepository>()
    lateinit var model: InstoreCheckoutModel

    private val response: InStoreCheckoutOrderResponse
        get() = model.response

    override val storeName: String get() = response.storeName
    override val requiresConfirmation: Boolean get() = response.requiresConfirmation
    override val timeOutSeconds: Int? get() = response.timeOutSeconds
    override val amount: Double get() = response.amount
    override val interestFreeMonths: Int? get() = response.interestFreeMonths
    /**
     * True only for DECLINED, FAILED or EXPIRED; every other status counts as not failed.
     */
    override val isFailedOrder: Boolean
        get() = when (model.response.orderStatus) {
            InStoreCheckoutOrderResponse.OrderStatus.DECLINED,
            InStoreCheckoutOrderResponse.OrderStatus.FAILED,
            InStoreCheckoutOrderResponse.OrderStatus.EXPIRED -> true
            else -> false
        }

    /**
     * take(1) completes the stream after the first result, and observeOn delivers that result on
     * the Android main thread before mapToAny adapts it to the declared return type.
     */
    override fun callCheckoutOrderCancelWebservice(): Observable<ApiResult<Any>> {
        return checkoutRepository.cancelInstoreOrder(
            model.response.id,
            model.consumerId
        ).take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .mapToAny()
    }

    /**
     * Same chain as the cancel call, but through confirmInstoreOrder.
     */
    override fun callCheckoutOrderConfirmWebservice(): Observable<ApiResult<Any>> {
        return checkoutRepository.confirmInstoreOrder(
            model.response.id,
            model.consumerId
        ).take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .mapToAny()
    }

    override fun setup(model: CheckoutModel) {
        this.model = model as InstoreCheckoutModel
    }
}
