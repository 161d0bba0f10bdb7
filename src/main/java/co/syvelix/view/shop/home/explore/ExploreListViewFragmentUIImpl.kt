/*
 * Builds the explore list screen's view tree with Anko: a full-size frame holding a
 * NestedScrollView that hosts a ListViewTileUI, plus a plain view pinned to the top edge at
 * globalTopWindowInset height. Each built view is stored in a lateinit property so the fragment
 * can reach it later, which means those properties can only be read after createView has run, or
 * Kotlin throws UninitializedPropertyAccessException.
 */
package co.syvelix.view.shop.home.explore

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView

import co.syvelix.R
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.widgets.contentful.ListViewTileUI
import co.syvelix.view.common.widgets.contentful.ListViewTileUIImpl

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.view

class ExploreListViewFragmentUIImpl : ExploreListViewFragmentUI {

    override lateinit var listViewNsv: NestedScrollView
    override lateinit var listViewOuterContainer: FrameLayout
    override lateinit var listViewUI: ListViewTileUI
    override lateinit var statusBarInset: View

    override fun createView(ui: AnkoContext<ExploreListViewFragment>): View = ui.frameLayout {
        id = R.id.exploreListViewOuterContainer
        listViewOuterContainer = this

        layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

        // Added before the inset view, so the FrameLayout draws the inset view on top of the
        // scrolling content.
        nestedScrollView {
            id = R.id.exploreListViewNsv
            // Stretches the scroll content to at least the viewport height, so a short list still
            // fills the screen.
            isFillViewport = true
            // Lets children draw outside their own bounds instead of being clipped at the scroll
            // view's edges.
            clipChildren = false
            isTransitionGroup = false
            // createDelegate adds the tile UI's views into this NestedScrollView rather than
            // creating a new parent for them.
            listViewUI = ListViewTileUIImpl(AnkoContext.createDelegate(this))
        }.lparams(matchParent, matchParent)
                .let { listViewNsv = it }

        // view pinned to the top, as tall as the status bar inset
        view {
            id = R.id.exploreListViewStatusBarInsetView
        }.lparams(matchParent, globalTopWindowInset, Gravity.TOP)
                .let { statusBarInset = it }
    }
}
