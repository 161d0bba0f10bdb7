// Stands in for xtooltip's it.sephiroth.android.library.xtooltip.ClosePolicy: which touches close a tooltip.
package it.sephiroth.android.library.xtooltip

class ClosePolicy(val closesOnTouchInside: Boolean, val closesOnTouchOutside: Boolean) {
    companion object {
        /** Touches never close the tooltip; only dismiss() or the show duration do. */
        @JvmField
        val TOUCH_NONE = ClosePolicy(closesOnTouchInside = false, closesOnTouchOutside = false)
    }
}
