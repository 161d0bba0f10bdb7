/*
 * Adapts a QR checkout to the ConfirmPurchaseViewModel contract used by the payment flow. setup
 * must run first, because every derived property reads the lateinit model and throws
 * UninitializedPropertyAccessException before that. Confirming posts a charge through the
 * repository and delivers its first result on the main thread, while cancelling makes no network
 * call.
 */
package co.syvelix.view.instore.v2.paymentflow

import co.syvelix.data.model.pojo.instore.CheckoutModel
import co.syvelix.data.model.pojo.instore.QrCheckoutModel
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.checkout.qr.QrChargePostRequest
import co.syvelix.data.repository.CheckoutRepository
import co.syvelix.view.base.DisposableContextViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class QrConfirmPurchaseViewModel : DisposableContextViewModel(), KoinComponent, ConfirmPurchaseViewModel {

    private val checkoutRepository: CheckoutRepository by inject()
    private lateinit var model: QrCheckoutModel

    private val response get() = model.response
    private val order get() = response.order

    private val amountText: String
        get() = model.response.order.amount

    /**
     * Parses the order's string amount, so "12.50" gives 12.5; a non-numeric string throws
     * NumberFormatException.
     */
    override val amount get() = amountText.toDouble()

    private val currency: String get() = order.currency
    override val interestFreeMonths: Int? = null

    /**
     * A missing config or a null capture flag falls back to requiring confirmation.
     */
    override val requiresConfirmation get() = response.config?.capture ?: true

    override val isFailedOrder: Boolean = false

    override val storeName: String? = null

    override val timeOutSeconds: Int? = null

    override fun callCheckoutOrderConfirmWebservice(): Observable<ApiResult<Any>> {

        // The request carries the raw amount string rather than the parsed amount, and passes
        // capture through unchanged, so a missing config sends null instead of the true default
        // that requiresConfirmation uses.
        return checkoutRepository
            .confirmQrOrder(
                QrChargePostRequest(
                    checkoutId = model.response.id,
                    amount = amountText,
                    currency = currency,
                    accountId = model.consumerId,
                    capture = model.response.config?.capture
                )
            )
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { Observable.just(it as ApiResult<Any>) }
    }

    override fun callCheckoutOrderCancelWebservice(): Observable<ApiResult<Any>> {
        // Always resolves with success.
        return Observable.just(ApiSuccess(Unit))
    }

    override fun setup(model: CheckoutModel) {
        // Any CheckoutModel that is not a QrCheckoutModel throws ClassCastException here.
        this.model = model as QrCheckoutModel
    }
}
