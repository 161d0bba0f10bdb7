/*
 * Carries the deals page's view state and any error that caused it.
 */
package co.syvelix.view.shop.deals.page

import co.syvelix.view.common.ViewData
import co.syvelix.view.common.ViewState

data class DealsViewData(
    override val viewState: ViewState,
    override val exception: Throwable? = null
) : ViewData
