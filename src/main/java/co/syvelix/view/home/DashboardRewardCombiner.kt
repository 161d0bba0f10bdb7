/*
 * An Rx BiFunction that ignores its Unit argument and returns the reward balance view data
 * unchanged, so the combined result is just the card data.
 */
package co.syvelix.view.home

import co.syvelix.view.reward.dashboard.DashboardRewardBalanceCardViewData
import io.reactivex.functions.BiFunction

private object DashboardRewardCombiner : BiFunction<Unit, DashboardRewardBalanceCardViewData, DashboardRewardBalanceCardViewData> {
    override fun apply(unit: Unit, viewData: DashboardRewardBalanceCardViewData) = viewData
}
