/*
 * Navigation event whose action pushes a ProductOverviewFragment for the given product onto the
 * current fragment's parent-child navigation subject, with no tracking.
 */
package co.syvelix.view.common

import co.syvelix.data.model.service.ProductType
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.home.overview.ProductOverviewFragment

data class ProductOverviewNavEvent(
    val product: ProductType
) : UiEvent() {

    override val action = { currentFragment: AbstractFragment ->
        currentFragment.parentChildNav.fragmentSubject.onNext(
            ProductOverviewFragment.newInstance(product)
        )
    }
}
