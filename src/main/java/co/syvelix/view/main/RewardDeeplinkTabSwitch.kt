/*
 * Requests the dashboard tab unless it is already selected, comparing bottom-nav menu item ids
 * rather than tab indices.
 */
package co.syvelix.view.main

import co.syvelix.R
import co.syvelix.view.deeplink.RouteMessage

internal fun MainActivity.switchToDashboardTab(routeMessage: RouteMessage) {
    resources.getInteger(R.integer.tab_dashboard_index).let { dashboardTabIndex ->
        val currentMenuId = bottomNav.selectedItemId
        val dashboardMenuId = bottomNav.menu.getItem(dashboardTabIndex).itemId
        if (currentMenuId != dashboardMenuId) navModel.tabSwitchSubject.onNext(dashboardTabIndex)
    }
}
