/*
 * Names the four resting positions of BottomSheetLayout, each matching one of its progress values.
 */
package co.syvelix.view.common.widgets

enum class CollapsedState {
    COLLAPSED,
    HALF_WAY,
    EXPANDED,
    EMPTY_STATE
}
