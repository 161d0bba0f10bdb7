/*
 * Builds a fixed-height ConstraintLayout header in code with Anko and places a bold title at its
 * bottom-left. The constructor builds the views, and building stores the root and title in the two
 * properties. The title is added first. Its constraints are then placed on a cloned ConstraintSet
 * and applied back to the layout.
 */
package co.syvelix.view.common.widgets.explore

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.R
import co.syvelix.view.common.theme.Title2Bold

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class ShopHeaderViewUiImpl<T>(
    ui: AnkoContext<T>
) : ShopHeaderViewUi<T> {
    /**
     * Both properties are assigned only inside createView, so reading them before it runs would
     * throw.
     */
    override lateinit var container: ConstraintLayout
    override lateinit var titleTv: TextView

    // Builds the views right away so the properties are set once constructed.
    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<T>): View = with(ui) {

        // A theme of 0 leaves the view's context unwrapped, so it keeps the surrounding theme.
        ankoView(::_ConstraintLayout, theme = 0) {

            container = this
            id = R.id.shopsHeaderViewContainer

            layoutParams = FrameLayout.LayoutParams(
                matchParent, context.dimen(R.dimen.shopHeaderViewHeight)
            )

            // The title is biased to the bottom, so this 4dp padding is the gap between the title
            // and the header's lower edge.
            bottomPadding = context.dip(4)

            titleTv = ankoView(Title2Bold::textViewFactory, theme = 0) {
                id = R.id.shopsHeaderViewTitle
            }

            val set = _ConstraintSet()
            // Cloning must come after the title is added, so the set already knows about it.
            set.clone(this)
            with(set) {

                titleTv.connect(
                    SideSideViewId(VERTICAL, parentId),
                    SideSideViewIdMargin(STARTS, parentId, context.dip(16))
                )
                // The title is constrained to both the parent's top and bottom, and a bias of 1
                // pushes it all the way down.
                setVerticalBias(titleTv.id, 1f)
            }
            // Only at this point do the new constraints reach the layout.
            set.applyTo(this)
        }
    }
}
