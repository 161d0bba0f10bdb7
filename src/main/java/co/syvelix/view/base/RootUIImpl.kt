/*
 * Builds a full-size, inset-aware root frame for an activity and keeps a reference to it.
 */
package co.syvelix.view.base

import android.view.View
import android.widget.FrameLayout
import co.syvelix.R
import co.syvelix.view.common.widgets.WindowInsetsFrameLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.matchParent

class RootUIImpl<T : AbstractActivity> : RootUI<T> {
    /**
     * Assigned inside createView; reading it before then throws.
     */
    override lateinit var activityRoot: FrameLayout

    override fun createView(ui: AnkoContext<T>): View = with(ui) {
        customView<WindowInsetsFrameLayout> {
            // Fixed id lets code locate this root view.
            id = R.id.activityRoot
            activityRoot = this
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
        }
    }
}
