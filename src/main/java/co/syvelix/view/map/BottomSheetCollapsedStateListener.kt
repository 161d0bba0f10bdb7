/*
 * On each collapsed-state change, moves the search button to the sheet's visible height and, only
 * while the sheet scrolls, records the new state and refreshes the title header.
 */
package co.syvelix.view.map

import co.syvelix.util.visibleHeight
import co.syvelix.view.common.widgets.BottomSheetLayout
import co.syvelix.view.common.widgets.CollapsedState

internal class BottomSheetCollapsedStateListener(private val bottomSheet: BottomSheetLayout, private val activity: MapActivity) : (CollapsedState) -> Unit {
  override fun invoke(state: CollapsedState) {
    activity.apply {
      adjustSearchBtn(bottomSheet.visibleHeight)
      if (bottomSheet.enableScroll) {
        // Records the current bottom-sheet state combined with the new collapsed state; the
        // cluster check below reads the history after this push.
        pushState(stateHistory.currentState().bottomSheetState with state)

        val collapsed = state === CollapsedState.COLLAPSED
        val storeInfoCl = mapBottomSheetTitleCl

        storeInfoCl.setMapBottomSheetTitle(
            atBottom = collapsed,
            isCluster = stateHistory.currentState().bottomSheetState === BottomSheetState.CLUSTER_ITEM,
            hasData = mapItemAdapter.itemCount > 0,
            selectedCategory = mapViewModel.selectedCategory
        )

        // The header takes clicks only while the sheet is collapsed.
        storeInfoCl.isClickable = collapsed
      }
    }
  }
}
