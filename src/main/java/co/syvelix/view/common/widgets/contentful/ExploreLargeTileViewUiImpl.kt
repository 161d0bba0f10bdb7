/*
 * Explore variant of the large tile, with the dark theme overlay on its container and a card that
 * fills the parent's width. The card's height comes from contentfulCardHeight in explore mode with
 * widthPortion 1.25.
 */
package co.syvelix.view.common.widgets.contentful

import android.widget.FrameLayout
import co.syvelix.R
import co.syvelix.ZipApp
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalMargin

class ExploreLargeTileViewUiImpl<T>(ui: AnkoContext<T>) : LargeTileViewUiImpl<T>(ui) {

    /**
     * Built anew on every read, so each access returns a fresh LayoutParams with 16dp margins on
     * all sides.
     */
    override val cardLayoutParams: FrameLayout.LayoutParams get() {
        val context = ZipApp.context
        return FrameLayout.LayoutParams(
            matchParent,
            container.contentfulCardHeight(isExplore = true, widthPortion = 1.25)
        ).also {
            it.horizontalMargin = context.dip(16)
            it.verticalMargin = context.dip(16)
        }
    }
    override val containerTheme: Int
        get() = R.style.ThemeOverlay_Dark

}
