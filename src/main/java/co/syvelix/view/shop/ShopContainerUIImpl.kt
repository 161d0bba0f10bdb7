/*
 * Builds a full-size root frame holding one full-size child frame and stores both in lateinit
 * fields while createView runs, so reading either field before createView throws. The root
 * animates children as they appear and disappear.
 */
package co.syvelix.view.shop

import android.animation.LayoutTransition
import android.view.View
import android.widget.FrameLayout
import co.syvelix.R
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.AbstractFragment
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent

class ShopContainerUIImpl<T : AbstractFragment> : ShopContainerUI<T> {

    override lateinit var containerRoot: FrameLayout
    override lateinit var childContainer: FrameLayout

    override fun createView(ui: AnkoContext<T>): View = with(ui) {

        frameLayout {

            id = R.id.exploreRootContainer
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            containerRoot = this

            val transition = LayoutTransition()
            // Appearing and disappearing each last 184 milliseconds; the other transition types
            // keep the LayoutTransition defaults.
            transition.setDuration(LayoutTransition.APPEARING, 184L)
            transition.setDuration(LayoutTransition.DISAPPEARING, 184L)
            layoutTransition = transition

            // lparams sizes the child to match the root in both directions.
            childContainer = frameLayout {
                id = R.id.exploreChildContainer
                setBackgroundColorAttr(android.R.attr.colorBackground)
            }.lparams(matchParent, matchParent)
        }
    }
}
