/*
 * Adapts a tap-and-zip tile UI into a Kotlin function. Each view data item passed in is forwarded
 * to that UI's setupViewState.
 */
package co.syvelix.view.home

import co.syvelix.view.home.contentful.DashboardTapAndZipTileUI
import co.syvelix.view.home.contentful.DashboardTapAndZipTileViewData

private class DashboardTapAndZipViewStateSetter(private val ui: DashboardTapAndZipTileUI) : Function1<DashboardTapAndZipTileViewData, Unit> {
    override fun invoke(p1: DashboardTapAndZipTileViewData) = ui.setupViewState(p1)
}
