/*
 * Builds one grid tile in code as a ConstraintLayout: a heading, a subheading, a two-column
 * RecyclerView and an outlined button, stacked top to bottom. The constructor calls createView
 * once, which assigns every lateinit view property. Reading any of them before that throws. The
 * constraint set is applied last, after all four children exist, because it links them by their
 * ids.
 */
package co.syvelix.view.common.widgets.contentful

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title4Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class GridViewTileUIImpl(ui: AnkoContext<ViewGroup>) : GridViewTileUI {

    override lateinit var container: ConstraintLayout
    override lateinit var headingTV: TextView
    override lateinit var subheadingTV: TextView
    override lateinit var gridItemRV: RecyclerView
    override lateinit var ctaButton: MaterialButton
    override lateinit var buttonTV: TextView

    /**
     * This must stay in init so that the views exist as soon as the object is built.
     */
    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        constraintLayout {
            container = this
            clipChildren = false
            id = R.id.exploreGridViewContainer

            // RecyclerView.LayoutParams means this container is meant to be an item of a
            // RecyclerView. The 36dp vertical margin separates it from neighbouring items.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent).apply {
                verticalMargin = dip(36)
            }

            headingTV = ankoView(Title4Bold::textViewFactory, 0) {
                // The id is required because the constraint set below works only on children that
                // have an id.
                id = R.id.exploreGridViewHeadingTV
            }.lparams(matchConstraint, wrapContent)

            subheadingTV = ankoView(Body1::textViewFactory, 0) {
                id = R.id.exploreGridViewSubheadingTV
            }.lparams(matchConstraint, wrapContent)

            gridItemRV = recyclerView {
                id = R.id.exploreGridViewItemRV
                // The span count of 2 lays the grid items out in two columns per row.
                layoutManager = GridLayoutManager(ctx, 2)
                backgroundColor = Color.TRANSPARENT
                isFocusable = false
                isFocusableInTouchMode = false
                requestDisallowInterceptTouchEvent(true)
                // Nested scrolling is off and the height is wrapContent, so the grid takes its
                // full height and does not scroll on its own.
                isNestedScrollingEnabled = false
                clipChildren = false
            }.lparams(matchConstraint, wrapContent)

            ctaButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Outlined) {
                id = R.id.exploreGridViewButtonFL
                // The button starts hidden. It stays in the vertical chain below the grid.
                visibility = View.GONE
            }.lparams(matchConstraint, wrapContent)

            applyConstraintSet {

                // Stack the children top to bottom, each one below the previous
                val views = children.filter { it.id != View.NO_ID }
                // first() would throw if no child had an id. Here all four children have one, so
                // the heading is pinned to the parent's top.
                connect(views.first(), TOPS of parentId, HORIZONTAL of parentId)
                // windowed(2) gives the pairs (heading, subheading), (subheading, grid) and (grid,
                // button). Each second view is placed below the first.
                for ((previous, current) in views.windowed(2)) {
                    connect(current, TOP to BOTTOM of previous, HORIZONTAL of parentId)
                }

                setMargin(headingTV.id, TOP, dip(8))
                setMargin(subheadingTV.id, TOP, dip(2))
                setMargin(gridItemRV.id, TOP, dip(8))
                setMargin(ctaButton.id, TOP, dip(16))

                // Horizontal margins are set per child. The RecyclerView gets 8dp on each side and
                // every other view gets 16dp.
                children.forEach {
                    val margin = when (it) {
                        is RecyclerView -> 8
                        else -> 16
                    }
                    connect(it, HORIZONTAL of parentId margin dip(margin))
                }
            }
        }
    }
}
