/*
 * Builds a row of category cards: a constraint layout holding a horizontal RecyclerView and a
 * loading indicator centred over it. The constructor calls createView once, which stores the views
 * in the lateinit properties, so they can be read only after construction. The RecyclerView starts
 * hidden, and its height comes from cardSize, which is worked out from the owner's measured width.
 */
package co.syvelix.view.map

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.view.common.widgets.recyclerview.HorizontalPaddingDecoration
import com.wang.avi.AVLoadingIndicatorView
import cz.alrenex.ankoconstraintlayout.constraintLayout
import cz.alrenex.ankoconstraintlayout.constraints
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import kotlin.math.max

class MapCategoryFilterUIImpl(ui: AnkoContext<ViewGroup>) : MapCategoryFilterUI {
    /**
     * Fits four cards into the owner's width less 48dp, but never below the minimum card
     * dimension. At density 3 with a width of 1080px, (1080 - 144) / 4 = 234px, unless the minimum
     * is larger. This initializer is declared before the init block, so it runs first and
     * createView can read it.
     */
    override val cardSize: Int =
            max((ui.owner.measuredWidth - ui.ctx.dip(48)) / 4, ui.ctx.dimen(R.dimen.mapCategoryCardMinSize))

    override lateinit var container: ConstraintLayout
    override lateinit var categoryFilterRV: RecyclerView
    override lateinit var loaderView: AVLoadingIndicatorView

    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        constraintLayout {
            container = this
            id = R.id.mapCategoryCardCl
            // Uses RecyclerView layout params with a fixed 120dp height, so the row can be added
            // as an item of a parent RecyclerView.
            layoutParams = RecyclerView.LayoutParams(matchParent, dip(120))

            // Animates changes to the children, such as the RecyclerView moving from GONE to
            // shown.
            layoutTransition = LayoutTransition()

            categoryFilterRV = recyclerView {
                id = R.id.mapCategoryCardRv
                visibility = View.GONE

                layoutManager = LinearLayoutManager(ui.ctx, RecyclerView.HORIZONTAL, false)
                addItemDecoration(HorizontalPaddingDecoration(start = dip(1), end = dip(4)))
            }.lparams(
                    width = wrapContent,
                    height = cardSize + dip(6)
            )

            loaderView = customView<AVLoadingIndicatorView> {
                id = R.id.mapPlaceholderLoadingIndicator
                setIndicator("BallPulseIndicator")
                setIndicatorColor(colorAttr(R.attr.colorOnSurface))
            }.lparams(
                    width = dip(40),
                    height = dip(40)
            )

            // Centres the loader on all four parent edges. The list is pinned to the top and both
            // sides, and to the bottom with a 9dp margin.
            constraints {
                loaderView.connect(ALL of parentId)
                categoryFilterRV.connect(
                        TOPS of parentId,
                        HORIZONTAL of parentId,
                        BOTTOMS of parentId with dip(9)
                )
            }
        }
    }
}
