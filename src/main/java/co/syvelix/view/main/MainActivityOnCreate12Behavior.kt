/*
 * Positions a snackbar hosted in the activity's outer container. When the bar is attached it gets
 * bottom gravity, and on each layout pass it gets a 16 dp bottom margin before the parent lays it
 * out. Dodging of bottom inset edges is turned on only when the top fragment reports that it does
 * not hide the bottom bar.
 */
package co.syvelix.view.main

import android.view.Gravity
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import org.jetbrains.anko.dip

class MainActivityOnCreate12Behavior internal constructor(
    private val layout: CoordinatorLayout,
    private val outer: MainActivityOnCreate12,
    private val millis: Int,
    private val messageRes: Int,
    private val success: Boolean
) : BaseTransientBottomBar.Behavior() {
    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        child.layoutParams = (child.layoutParams as CoordinatorLayout.LayoutParams).apply {
            bottomMargin = layout.context.dip(16)
        }
        // Returning true tells CoordinatorLayout that the child is already laid out, so the
        // default layout is skipped.
        parent.onLayoutChild(child, layoutDirection)
        return true
    }

    override fun onAttachedToLayoutParams(params: CoordinatorLayout.LayoutParams) {
        params.gravity = Gravity.BOTTOM
        // A null top fragment, or shouldHideBottomBar being true, leaves dodging off.
        if (outer.activity.topFragment?.shouldHideBottomBar == false) {
            params.dodgeInsetEdges = Gravity.BOTTOM
        }
    }
}
