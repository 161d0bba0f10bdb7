/*
 * Builds the fragment's layout in code: a full-size nested scroll view holding one vertical
 * RecyclerView. That RecyclerView is kept in containerRv for the fragment to fill.
 */
package co.syvelix.view.shop.search

import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.common.widgets.recyclerview.OrientationAwareRecyclerView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.nestedScrollView

class SearchPageWhileTypingFragmentUIImpl() : SearchPageWhileTypingFragmentUI {

    /**
     * Set only inside createView; reading it earlier throws.
     */
    override lateinit var containerRv: RecyclerView

    override fun createView(ui: AnkoContext<SearchPageWhileTypingFragment>): View = with(ui) {
        nestedScrollView {
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            setBackgroundColorAttr(android.R.attr.colorBackground)

            customView<OrientationAwareRecyclerView> {
                id = R.id.shopsBeforeTypingRv
                setBackgroundColorAttr(android.R.attr.colorBackground)
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

                // Lets rows draw into the padding and past their bounds, keeps the list from
                // taking focus and turns off the overscroll effect.
                clipToPadding = false
                clipChildren = false
                isFocusable = false
                isFocusableInTouchMode = false
                overScrollMode = View.OVER_SCROLL_NEVER


                layoutManager = LinearLayoutManager(context)

            }.lparams(matchParent, matchParent).also {
                // lparams returns the RecyclerView itself, so this stores the view the fragment
                // sets its adapter on.
                containerRv = it
            }



        }
    }

}
