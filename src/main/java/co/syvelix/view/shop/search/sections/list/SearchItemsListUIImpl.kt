/*
 * Builds a search result section in code: a heading above a RecyclerView of items, inside a
 * wrap-content constraint layout that is laid out as an item of an outer RecyclerView. The
 * constructor calls createView, so all three lateinit views are ready once the object exists. The
 * heading starts gone, so only the list shows until its visibility is changed.
 */
package co.syvelix.view.shop.search.sections.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.common.theme.HeadlineBold

import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor

class SearchItemsListUIImpl(ui: AnkoContext<ViewGroup>) : SearchItemsListUI {
    override lateinit var container: ConstraintLayout
    override lateinit var titleTV: TextView
    override lateinit var listItemsRv: RecyclerView

    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View =
        ui.constraintLayout {
            container = this
            id = R.id.searchResultItemsListContainer
            setBackgroundColorAttr(android.R.attr.colorBackground)
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
            clipChildren = false
            titleTV = ankoView(HeadlineBold::textViewFactory, 0) {
                visibility = View.GONE
                textColor = ContextCompat.getColor(context, R.color.zipNavy)
                id = R.id.searchResultListItemHeading
            }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The inner list never takes focus, does not scroll on its own, has no change
            // animations and shows no overscroll effect. It therefore acts as a fixed block inside
            // the outer scrolling list.
            listItemsRv = recyclerView {
                id = R.id.searchResultItemsListRv
                layoutManager = LinearLayoutManager(ui.ctx)
                isFocusable = false
                isFocusableInTouchMode = false
                isNestedScrollingEnabled = false
                itemAnimator = null
                overScrollMode = View.OVER_SCROLL_NEVER
            }.lparams(matchParent, matchParent)
            constraintSet {
                titleTV.connect(
                    TOPS of parentId margin dip(28),
                    HORIZONTAL of parentId margin dip(16),
                )
                // The list hangs from the heading's bottom with 8dp between them, so making the
                // heading visible pushes the list down. 16dp is left below the list.
                listItemsRv.connect(
                    TOP to BOTTOM of titleTV margin dip(8),
                    HORIZONTAL of parentId,
                    BOTTOMS of parentId margin dip(16),
                )
            }
        }
}
