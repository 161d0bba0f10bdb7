/*
 * Turns each Unit signal in the pay-order polling chain into a checkout-order call through the
 * fragment's checkoutRepository. It serves as the RxJava function that swaps a trigger for the
 * observable of the API result.
 */
package co.syvelix.view.instore.v2

import co.syvelix.data.model.pojo.instore.InStoreModel
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.checkout.instore.InStoreCheckoutOrderResponse
import co.syvelix.data.model.service.checkout.instore.InstoreCheckoutOrderRequest

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class NewInStoreOverviewFragmentStartPayOrderPolling1(private val checkoutOrderRequest: InstoreCheckoutOrderRequest,
                                                               private val  fragment: NewInStoreOverviewFragment,
                                                               private val inStoreModel: InStoreModel)
: Function<Unit, ObservableSource<out ApiResult<InStoreCheckoutOrderResponse>>> {
    /**
     * The Unit input carries no data, and the request stored at construction is sent again on
     * every signal, so each poll asks about the same order.
     */
    override fun apply(it: Unit): ObservableSource<out ApiResult<InStoreCheckoutOrderResponse>> =
        fragment.checkoutRepository.checkoutInstoreOrder(checkoutOrderRequest)
}
