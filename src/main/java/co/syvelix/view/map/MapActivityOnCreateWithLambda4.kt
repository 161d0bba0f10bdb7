/*
 * Takes whether the bottom sheet is still settling, and once it stops while scrolling is enabled,
 * hides the search-area button and its loader.
 */
package co.syvelix.view.map

import co.syvelix.view.common.widgets.BottomSheetLayout

private class MapActivityOnCreateWithLambda4(private val layout: BottomSheetLayout, private val activity: MapActivity) : (Boolean) -> Unit {

        override fun invoke(isSettling: Boolean) {
            if (layout.enableScroll && !isSettling) {
                activity.toggleSearchBtnLoader(shouldShow = false)
                activity.searchAreaBtn.hide()
            }
        }

    }
