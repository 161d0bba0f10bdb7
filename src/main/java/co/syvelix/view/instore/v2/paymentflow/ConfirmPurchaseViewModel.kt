/*
 * Declares what a purchase-confirmation screen reads from a checkout, and the calls that cancel or
 * confirm its order; the shown implementation needs setup before any property read.
 */
package co.syvelix.view.instore.v2.paymentflow

import co.syvelix.data.model.pojo.instore.CheckoutModel
import co.syvelix.data.model.service.ApiResult

import io.reactivex.Observable

interface ConfirmPurchaseViewModel {
    val storeName: String?
    val requiresConfirmation: Boolean
    val timeOutSeconds: Int?
    val amount: Double
    val interestFreeMonths: Int?
    val isFailedOrder: Boolean
    fun callCheckoutOrderCancelWebservice(): Observable<ApiResult<Any>>
    fun callCheckoutOrderConfirmWebservice(): Observable<ApiResult<Any>>
    /**
     * Receives the checkout whose order the properties and calls refer to.
     */
    fun setup(model: CheckoutModel)
}
