/*
 * Builds the view tree for the search page shown before the user types: a full-size nested scroll
 * view holding one vertical recycler list. It assigns both to the interface properties so the
 * owning fragment can reach them after the view is built.
 */
package co.syvelix.view.shop.search

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.common.widgets.recyclerview.OrientationAwareRecyclerView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.nestedScrollView

class SearchPageBeforeTypingFragmentImpl : SearchPageBeforeTypingUi {

    override lateinit var scrollView: NestedScrollView
    override lateinit var containerRv: RecyclerView

    override fun createView(ui: AnkoContext<SearchPageBeforeTypingFragment>): View = with(ui) {
        nestedScrollView {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Animates changes to the scroll view's children, such as the list appearing or
            // resizing.
            layoutTransition = LayoutTransition()
            // Stored before the child is built so the fragment can reach the scroll container once
            // createView returns.
            scrollView = this
            containerRv = customView<OrientationAwareRecyclerView> {
                id = R.id.shopsBeforeTypingRv
                setBackgroundColorAttr(android.R.attr.colorBackground)
                // Together with clipToPadding false, the 36dp bottom padding leaves room under the
                // last row while rows can still scroll through that area.
                bottomPadding = dip(36)
                clipToPadding = false
                clipChildren = false
                isFocusable = false
                isFocusableInTouchMode = false
                val actualContext = context
                layoutManager = object : LinearLayoutManager(actualContext) {}
            }.lparams(matchParent, matchParent)
        }
    }
}
