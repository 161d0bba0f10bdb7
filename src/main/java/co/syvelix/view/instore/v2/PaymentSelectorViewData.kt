/*
 * Holds both card flags for the selector; by default the view state is CONTENT and there is no
 * exception.
 */
package co.syvelix.view.instore.v2

import co.syvelix.view.common.ViewData
import co.syvelix.view.common.ViewState

data class PaymentSelectorViewData(
    val hasCardActivated: Boolean,
    val hasCardProvisioned: Boolean,
    override val viewState: ViewState = ViewState.CONTENT,
    override val exception: Throwable? = null
) : ViewData
