/*
 * Builds a FrameLayout that fills its parent and stores it in childContainer. createView must run
 * before childContainer is read, or the lateinit access throws.
 */
package co.syvelix.view.settings

import android.view.View
import android.widget.FrameLayout

import co.syvelix.R

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent

class SettingsContainerUiImpl : SettingsContainerUi {
    override lateinit var childContainer: FrameLayout

    override fun createView(ui: AnkoContext<SettingsContainerFragment>): View = with(ui) {
        frameLayout {
            childContainer = this as FrameLayout

            id = R.id.settingsChildContainer

            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
        }
    }
}
