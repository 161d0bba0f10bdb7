/*
 * Builds a titled section in code with Anko: a full-width constraint layout with a bold title
 * above a horizontal RecyclerView. The constructor calls createView, which assigns the three
 * lateinit properties while building. The list gets its layout manager, padding decoration and
 * snap helper here, but no adapter. Constraints are applied last, after both children have been
 * added.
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
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor

class DynamicStoresSectionViewUiImpl(
    ui: AnkoContext<ViewGroup>
) : DynamicStoresSectionViewUi {
    /**
     * These properties are all set during construction, so reading them after the constructor
     * returns cannot throw UninitializedPropertyAccessException.
     */
    override lateinit var container: ConstraintLayout
    override lateinit var titleTV: TextView
    override lateinit var carouselRV: RecyclerView

    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        ankoView({ _ConstraintLayout(it) }, 0) {
            container = this
            id = R.id.carouselSectionViewContainer
            setBackgroundColorAttr(android.R.attr.colorBackground)
            // The layout params are RecyclerView params, so the section is built to be a
            // full-width row in a parent list.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
            // With clipChildren off here and on the list, items can draw past their bounds, such
            // as pressed states or shadows near the edges.
            clipChildren = false

            titleTV = ankoView({ HeadlineBold.textViewFactory(it) }, 0) {
                textColor = ContextCompat.getColor(context, R.color.zipNavy)
                id = R.id.carouselSectionTitleTV
            }.lparams(matchConstraint, wrapContent) {
                validate()
            }

            carouselRV = recyclerView {
                id = R.id.carouselRV
                layoutManager =
                    LinearLayoutManager(ui.ctx, LinearLayoutManager.HORIZONTAL, false)
                // The list is not marked fixed-size, so a change in content can re-measure it and
                // resize the section.
                setHasFixedSize(false)
                // Nested scrolling is off so that horizontal swipes here don't drive the parent's
                // nested scroll.
                isNestedScrollingEnabled = false
                isFocusable = false

                // With clipToPadding off, items scroll through the padding area instead of being
                // cut off at it.
                clipToPadding = false
                // No item animator, so a change in the data redraws at once, with no animations.
                itemAnimator = null
                clipChildren = false

                addItemDecoration(
                    HorizontalPaddingDecoration(
                        dip(14),
                        dip(4)
                    )
                )
                // The snap helper aligns the list to an item when a fling or drag ends.
                FixedLinearSnapHelper().attachToRecyclerView(this)
            }.lparams(matchConstraint, wrapContent) {
                validate()
            }

            // constraints
            _ConstraintSet().apply {
                clone(this@ankoView)
                titleTV.connect(
                    TOPS of parentId with dip(16),
                    HORIZONTAL of parentId with dip(14)
                )
                // The list spans the full width with no margin, so the decoration alone keeps
                // items off the edges; 14dp sits above it and 20dp below it.
                carouselRV.connect(
                    TOP to BOTTOM of titleTV with dip(14),
                    HORIZONTAL of parentId,
                    BOTTOMS of parentId with dip(20)
                )
                applyTo(this@ankoView)
            }
        }
    }
}
