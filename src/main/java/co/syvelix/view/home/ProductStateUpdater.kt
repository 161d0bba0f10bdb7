package co.syvelix.view.home

import co.syvelix.data.model.service.ProductType
import co.syvelix.view.common.ProductUiState

/** Callback to update the UI state of a product */
class ProductStateUpdater(
    private val productType: ProductType,
    private val fragment: DashboardFragment,
) : (ProductUiState) -> Unit {
    /**
     * Binds productType now, so each state update targets that one product.
     */
    override fun invoke(state: ProductUiState) = fragment.updateProductUiState(productType, state)
}
