/*
 * Handles each checkout-order polling response. When an order is found, it closes the full-screen
 * barcode and emits a payment-failure dialog or a confirm-purchase dialog, then stops processing.
 * It then checks whether the screen was paused long enough for polling to expire. Finally, every
 * time, it fires the next order-check signal, so the poll loop is re-armed whatever the response
 * was.
 */
package co.syvelix.view.instore.v2

import co.syvelix.data.model.pojo.instore.InStoreModel
import co.syvelix.data.model.pojo.instore.InstoreCheckoutModel
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.checkout.instore.InStoreCheckoutOrderResponse
import co.syvelix.util.nowInMillis
import co.syvelix.view.instore.v2.paymentflow.ConfirmPurchaseDialogFragment
import co.syvelix.view.instore.v2.paymentflow.PaymentFailureDialogFragment

internal class NewInStoreOverviewFragmentStartPayOrderPolling2(private val viewModel: NewInStoreViewModel,
                                                               private val productType: ProductType,
                                                               private val fragment: NewInStoreOverviewFragment,
                                                               private val inStoreModel: InStoreModel)
: Function1<InStoreCheckoutOrderResponse, Unit> {
    override fun invoke(order: InStoreCheckoutOrderResponse) {
        if (order.orderFound) {
            viewModel.closeFullScreenBarcodeSubject.onNext(true)
            // Both conditions must hold for the failure dialog. For example, a declined order of
            // 40 with 50 available fails the balance test and still gets the confirm dialog.
            if (fragment.isOrderDeclined(order.orderStatus)
                && inStoreModel.account.balance.available < order.amount) {
                viewModel.shouldShowConfirmationDialogFragment.onNext(true to PaymentFailureDialogFragment())
            } else {
                val checkoutModel = InstoreCheckoutModel(inStoreModel.account.consumerId, order, productType)
                viewModel.shouldShowConfirmationDialogFragment
                    .onNext(true to ConfirmPurchaseDialogFragment.newInstance(checkoutModel))
            }
            viewModel.stopProcessing(inStoreModel.productType)
        }
        val lastPollingTimestamp = viewModel.lastPollingTimestamp
        // The timestamp is set on pause and cleared after this check, so expiry is tested only on
        // the first response after the screen comes back.
        if (lastPollingTimestamp != null) {
            // Polling stops once the screen was away for a minute or more
            val expired = nowInMillis - lastPollingTimestamp >= 60000
            viewModel.lastPollingTimestamp = null
            // For example, paused at 10000 ms and response at 75000 ms gives 65000 >= 60000, so
            // the barcode closes and processing stops.
            if (expired) {
                viewModel.closeFullScreenBarcodeSubject.onNext(true)
                viewModel.stopProcessing(inStoreModel.productType)
            }
        }
        // This fires even after stopProcessing, so whether the loop really ends is decided by the
        // view model and not by this method.
        viewModel.fireNextOrderCheckSignal(productType)
    }
}
