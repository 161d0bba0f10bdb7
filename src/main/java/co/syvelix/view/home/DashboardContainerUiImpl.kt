/*
 * Builds the dashboard's root view with Anko as a full-size frame layout, kept as childContainer,
 * with a fixed id and the theme's background color.
 */
package co.syvelix.view.home

import android.widget.FrameLayout

import co.syvelix.R
import co.syvelix.util.setBackgroundColorAttr

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent

class DashboardContainerUiImpl : DashboardContainerUi {

    override lateinit var childContainer: FrameLayout

    override fun createView(ui: AnkoContext<DashboardContainerFragment>) = with(ui) {
        frameLayout {
            // Assigning here sets the lateinit field, so reading childContainer before createView
            // runs throws.
            childContainer = this
            // Gone children are measured too.
            measureAllChildren = true
            lparams(width = matchParent, height = matchParent)
            id = R.id.dashboardChildContainer
            setBackgroundColorAttr(android.R.attr.colorBackground)
        }
    }
}
