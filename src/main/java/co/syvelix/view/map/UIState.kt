/*
 * Holds a bottom sheet state together with a collapsed state. Two instances are equal only when
 * both fields refer to the very same objects, while the hash combines their own hashCodes.
 */
package co.syvelix.view.map

import co.syvelix.view.common.widgets.CollapsedState

class UIState(pair: Pair<BottomSheetState, CollapsedState>) {
    val bottomSheetState = pair.first
    var collapsedState = pair.second

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UIState) return false

        if (bottomSheetState !== other.bottomSheetState) return false
        if (collapsedState !== other.collapsedState) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bottomSheetState.hashCode()
        result = 31 * result + collapsedState.hashCode()
        return result
    }
}
