/*
 * Ignores the emitted Float and answers whether the bottom sheet's collapsed state is COLLAPSED
 * right now, with null counting as false.
 */
package co.syvelix.view.map

import co.syvelix.view.common.widgets.BottomSheetLayout
import co.syvelix.view.common.widgets.CollapsedState
import io.reactivex.functions.Function

private class MapActivityOnCreate15Function(private val layout: BottomSheetLayout) : Function<Float, Boolean> {

        override fun apply(it: Float): Boolean = layout.collapsedState != null
                && layout.collapsedState == CollapsedState.COLLAPSED

    }
