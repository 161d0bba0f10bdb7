package co.syvelix.sdk.core.internal.ui.base

import androidx.annotation.IdRes

/**
 * An activity that shows its content in a bottom sheet; the sheet slides down when the activity
 * finishes while it holds content.
 */
internal interface BottomSheetViewHolder {
    @get:IdRes
    val bottomSheetContainerId: Int
}
