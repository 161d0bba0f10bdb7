/*
 * Builds a suggested-stores section in code with Anko and keeps references to its views. The
 * section is a constraint layout holding a hidden headline title above a horizontally scrolling,
 * snapping carousel. The constructor calls createView at once, so all three lateinit properties
 * are assigned before any caller can read them.
 */
package co.syvelix.view.shop.search.sections.stores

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
import co.syvelix.view.common.widgets.recyclerview.FixedLinearSnapHelper
import co.syvelix.view.common.widgets.recyclerview.HorizontalPaddingDecoration

import cz.alrenex.ankoconstraintlayout.constraintLayout
import cz.alrenex.ankoconstraintlayout.constraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor

class SuggestedStoresSectionViewImpl(ui: AnkoContext<ViewGroup>) : SuggestedStoresSectionViewUI {

    override lateinit var container: ConstraintLayout
    override lateinit var carouselRV: RecyclerView
    override lateinit var titleTV: TextView

    /**
     * This must run during construction, because reading a lateinit property before createView
     * assigns it throws.
     */
    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        constraintLayout {
            container = this
            id = R.id.carouselSectionViewContainer
            setBackgroundColorAttr(android.R.attr.colorBackground)
            // The RecyclerView layout params type shows this section is meant to be an item inside
            // a parent RecyclerView.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)

            // This line and the clipChildren setting on the carousel let child views draw beyond
            // their parent's bounds.
            clipChildren = false

            // The title starts GONE. ConstraintLayout then collapses it, dropping its own 28dp top
            // margin but keeping the carousel's 14dp margin below it.
            titleTV = ankoView(HeadlineBold::textViewFactory, 0) {
                visibility = View.GONE
                textColor = ContextCompat.getColor(context, R.color.zipNavy)
                id = R.id.carouselSectionTitleTV
            }.lparams(matchConstraint, wrapContent) {
            }

            carouselRV = recyclerView {
                id = R.id.carouselRV
                layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
                setHasFixedSize(false)
                // Turning nested scrolling off keeps the horizontal carousel from passing scroll
                // to an enclosing scrolling parent.
                isNestedScrollingEnabled = false
                isFocusable = false
                clipToPadding = false
                // With no item animator, item changes appear without animation.
                itemAnimator = null
                clipChildren = false
                addItemDecoration(HorizontalPaddingDecoration(
                        dip(14), dip(4)
                ))
                FixedLinearSnapHelper().attachToRecyclerView(this)
            }.lparams(matchConstraint, wrapContent) {
            }
            
            // Both views use matchConstraint width, so their width comes from their horizontal
            // constraints. The title is inset 14dp on each side, and the carousel spans the
            // parent's full width.
            constraintSet {
                titleTV.connect(
                        TOPS of parentId margin dip(28),
                        HORIZONTAL of parentId margin dip(14)
                )

                carouselRV.connect(
                        TOP to BOTTOM of titleTV margin dip(14),
                        HORIZONTAL of parentId,
                        BOTTOMS of parentId margin dip(20)
                )
            }
        }
    }
}
