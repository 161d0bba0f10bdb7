/*
 * Builds an Anko layout for a shop tile: a full-width ConstraintLayout that holds one outlined,
 * rounded MaterialCardView whose height is derived from its width. The constructor runs createView
 * right away, so both lateinit properties are assigned before any caller can read them. The card
 * is added first, and constraints are applied afterwards through a cloned constraint set.
 */
package co.syvelix.view.common.widgets.explore

import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.syvelix.R
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.topPadding

class ShopSingleUseCardTileViewUiImpl<T>(
    ui: AnkoContext<T>,
) : ShopSingleUseCardTileViewUi<T> {

    override lateinit var container: ConstraintLayout
    override lateinit var tileCardView: MaterialCardView

    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<T>): View = with(ui) {
        constraintLayout {
            container = this
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
            topPadding = dimen(R.dimen.shopDefaultItemSpacing)
            bottomPadding = dip(16)

            tileCardView = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
                id = R.id.shopsSingleUseCardView

                // Elevation and corner radius are given in dp
                cardElevation = 1 * context.resources.displayMetrics.density
                // On a screen with density 2.0 this gives a 16 px radius and a 2 px elevation.
                radius = 8 * context.resources.displayMetrics.density
                strokeWidth = dip(1)
                strokeColor = ContextCompat.getColor(context, R.color.zipLightGrey4)

                clipChildren = true
                // Clipping to the outline keeps child content inside the rounded corners.
                clipToOutline = true
            }.apply {
                layoutParams = ConstraintLayout.LayoutParams(matchConstraint, matchConstraint)
                    .apply {
                        // The "H" prefix makes the height follow the width, at height = width × 70
                        // / 343. For example, a card 343 dp wide is 70 dp tall.
                        dimensionRatio = "H,343:70"
                        // This is called after the ratio is set, so the params' derived state
                        // takes the new ratio into account.
                        validate()
                    }
            }

            _ConstraintSet().apply {
                // The clone has to run after the card is added, or the set would not contain the
                // card's id.
                clone(this@constraintLayout)
                // This pins the card to the parent's sides with 16 dp margins and to its top and
                // bottom with 2 dp margins.
                tileCardView.connect(
                    HORIZONTAL of parentId with dip(16),
                    VERTICAL of parentId with dip(2)
                )
                applyTo(this@constraintLayout)
            }
        }
    }
}
