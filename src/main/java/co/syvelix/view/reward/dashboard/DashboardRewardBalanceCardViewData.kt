/*
 * Holds the display state of the dashboard reward balance card. Its defaults describe a loading
 * card with no progress, text or error.
 */
package co.syvelix.view.reward.dashboard

import co.syvelix.view.common.ViewData
import co.syvelix.view.common.ViewState

data class DashboardRewardBalanceCardViewData(
    val hasStarted: Boolean = false,
    val progressPercentage: Int = 0,
    val title: String = "",
    val subtitle: String = "",
    val readyToRedeem: Boolean = false,
    override val viewState: ViewState = ViewState.LOADING,
    override val exception: Throwable? = null
) : ViewData
