/*
 * An Rx predicate that drops reward balance card data while its view state is LOADING and passes
 * every other state.
 */
package co.syvelix.view.home

import co.syvelix.view.common.ViewState
import co.syvelix.view.reward.dashboard.DashboardRewardBalanceCardViewData
import io.reactivex.functions.Predicate

private object DashboardDeeplinkBalanceFilter : Predicate<DashboardRewardBalanceCardViewData> {
    override fun test(it: DashboardRewardBalanceCardViewData) =
        it.viewState != ViewState.LOADING
}
