/*
 * Builds a card-like section for a RecyclerView row in code with Anko: a bold title, a vertical
 * list and a drawable background placed behind that list. The constructor calls createView at
 * once, which creates each view and stores the root, title and list in the lateinit properties
 * that the SearchCategorySectionUI interface exposes, so callers can read them as soon as the
 * object exists. Positions are set last in one constraint set, because it links views that must
 * all exist first.
 */
package co.syvelix.view.shop.search.sections.browse

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.view.common.theme.HeadlineBold
import co.syvelix.view.common.widgets.recyclerview.FixedLinearSnapHelper

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.view

/**
 * Generate the layout in here
 *
 * including the :
 *      - title
 *      - background view behind the list
 *      - list RV
 */
class SearchCategorySectionUIImpl(ui: AnkoContext<ViewGroup>) : SearchCategorySectionUI {

    /**
     * Assigned inside createView; reading any of these three before it has run throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var container: ConstraintLayout
    override lateinit var titleTV: TextView
    override lateinit var listItemRv: RecyclerView

    init {
        // The returned root view is not kept here; it stays reachable through container.
        createView(ui) // generate view
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        constraintLayout {
            container = this
            id = R.id.carouselSectionViewContainer
            // Row layout params: full width, with height wrapping the content.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
            clipChildren = false

            ankoView({ HeadlineBold.textViewFactory(it) }, theme = 0) {
                titleTV = this

                // Starts hidden. A GONE view counts as a zero-size point at the parent top with
                // its margins treated as zero, so the list then sits 8dp below the top instead of
                // 28dp plus title height plus 8dp.
                visibility = View.GONE
                textColor = ContextCompat.getColor(context, R.color.zipNavy)
                id = R.id.carouselSectionTitleTV
            }.lparams(matchConstraint, wrapContent)

            // background behind the list
            val background = view {
                // Added before the list, so it is drawn beneath it; the !! throws if the drawable
                // cannot be loaded.
                background = AppCompatResources.getDrawable(context, R.drawable.search_browse_item_bg)!!
                id = R.id.listItemView
            }.lparams(matchConstraint, matchConstraint)

            recyclerView {
                listItemRv = this

                id = R.id.gridItemRV
                layoutManager = LinearLayoutManager(ui.ctx)
                setHasFixedSize(false)
                isNestedScrollingEnabled = false
                isFocusable = false
                clipToPadding = false
                // No item animations run when the list data changes.
                itemAnimator = null

                clipChildren = false

                // snap items while scrolling
                FixedLinearSnapHelper().attachToRecyclerView(this)
            }.lparams(matchConstraint, wrapContent)

            applyConstraintSet {
                // apply constraint to title (at the top)
                titleTV.connect(
                    TOPS of PARENT_ID with dip(28),
                    HORIZONTAL of PARENT_ID with dip(16)
                )

                // apply constraint to list item (need to be below title)
                listItemRv.connect(
                    TOP to BOTTOM of titleTV with dip(8),
                    HORIZONTAL of PARENT_ID with dip(16),
                    BOTTOMS of PARENT_ID with dip(20)
                )

                // background covers the whole list
                background.connect(
                    ALL of listItemRv
                )
            }
        }
    }

}
