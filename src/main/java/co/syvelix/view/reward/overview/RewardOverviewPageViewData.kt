/*
 * Holds the state of the whole reward overview page, starting as LOADING with no exception.
 * fromViewData turns any section's ViewData into page data: ERROR_STATE keeps the source
 * exception, and every other state, including EMPTY_STATE, becomes CONTENT with no exception.
 */
package co.syvelix.view.reward.overview

import co.syvelix.view.common.ViewData
import co.syvelix.view.common.ViewState

data class RewardOverviewPageViewData(
    override val viewState: ViewState = ViewState.LOADING,
    override val exception: Throwable? = null
) : ViewData {
    companion object {
        fun fromViewData(viewData: ViewData) = when (viewData.viewState) {
            ViewState.ERROR_STATE -> {
                RewardOverviewPageViewData(
                    viewState = ViewState.ERROR_STATE,
                    exception = viewData.exception
                )
            }
            else -> RewardOverviewPageViewData(
                viewState = ViewState.CONTENT,
                exception = null
            )
        }
    }
}
