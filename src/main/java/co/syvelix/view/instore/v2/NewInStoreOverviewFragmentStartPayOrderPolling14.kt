/*
 * On any polling error it ignores the throwable and fires the next order-check signal for the
 * product type, so polling continues.
 */
package co.syvelix.view.instore.v2

import co.syvelix.data.model.service.ProductType

internal class NewInStoreOverviewFragmentStartPayOrderPolling14(
    private val viewModel: NewInStoreViewModel,
    private val productType: ProductType
) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        viewModel.fireNextOrderCheckSignal(productType)
    }
}
