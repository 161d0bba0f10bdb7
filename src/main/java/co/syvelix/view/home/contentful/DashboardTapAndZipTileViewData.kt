/*
 * Carries the tile's view state, whether the card is activated (false by default), and an optional
 * error.
 */
package co.syvelix.view.home.contentful

import co.syvelix.view.common.ViewData
import co.syvelix.view.common.ViewState

data class DashboardTapAndZipTileViewData(
        override val viewState: ViewState,
        val hasActivatedCard: Boolean = false,
        override val exception: Throwable? = null) : ViewData
