/*
 * When the sheet scrolls and scrolling has stopped, stops the search button's loader and hides the
 * search-area button; otherwise does nothing.
 */
package co.syvelix.view.map

import co.syvelix.view.common.widgets.BottomSheetLayout

internal class BottomSheetScrollListener(private val bottomSheet: BottomSheetLayout, private val activity: MapActivity) : (Boolean) -> Unit {

  override fun invoke(isScrolling: Boolean) {
    if (bottomSheet.enableScroll && !isScrolling) {
      activity.apply {
        toggleSearchBtnLoader(false)
        searchAreaBtn.hide()
      }
    }
  }
}
