/*
 * Reacts to any collapsed-state change of the bottom sheet by moving the map activity's search
 * button to a fixed collapsed-height dimension, ignoring the reported state.
 */
package co.syvelix.view.map

import co.syvelix.R
import co.syvelix.view.common.widgets.BottomSheetLayout
import co.syvelix.view.common.widgets.CollapsedState
import org.jetbrains.anko.dimen

internal class BottomSheetCollapsedHeightListener(private val bottomSheet: BottomSheetLayout, private val activity: MapActivity) : (CollapsedState) -> Unit {
  override fun invoke(state: CollapsedState) {
    activity.adjustSearchBtn(bottomSheet.context.dimen(R.dimen.mapStoreMerchantDetailCollapsedHeight))
  }
}
