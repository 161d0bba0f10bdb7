/*
 * Turns each emitted Float into whether the bottom sheet is currently COLLAPSED, ignoring the
 * value itself, so a null state gives false.
 */
package co.syvelix.view.map

import co.syvelix.view.common.widgets.BottomSheetLayout
import co.syvelix.view.common.widgets.CollapsedState
import io.reactivex.functions.Function

private class MapActivityOnCreate14Function(private val layout: BottomSheetLayout) : Function<Float, Boolean> {

        override fun apply(it: Float): Boolean = layout.collapsedState != null
                && layout.collapsedState == CollapsedState.COLLAPSED

    }
