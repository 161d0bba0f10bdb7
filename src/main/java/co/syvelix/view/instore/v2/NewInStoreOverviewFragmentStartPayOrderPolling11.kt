/*
 * Returns true when the view model holds no token for the stored product type, that is, when
 * getToken gives null.
 */
package co.syvelix.view.instore.v2

import co.syvelix.data.model.service.ProductType

import io.reactivex.functions.Predicate

internal class NewInStoreOverviewFragmentStartPayOrderPolling11(private val viewModel: NewInStoreViewModel, private val productType: ProductType) : Predicate<Unit> {
    override fun test(it: Unit): Boolean = viewModel.getToken(productType) == null
}
