/*
 * Builds a discovery tile with Anko: a MaterialCardView wrapping a ConstraintLayout that holds a
 * centre-cropped background image and category, headline and tagline texts. Each view is stored in
 * a lateinit property as it is created, and the constructor runs createView, so every property is
 * set before construction finishes. The layout also captures two constraint sets: one stacks the
 * texts down from the card's top edge, the other stacks them up from the bottom edge. Where the
 * texts appear depends on which set is applied.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.contentful.discovery.TextLayout
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body2Medium
import co.syvelix.view.common.theme.Title4
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

abstract class LargeTileViewUiImpl <T> (ui: AnkoContext<T>): LargeTileViewUi<T> {
    override lateinit var container: MaterialCardView
    override lateinit var imageIv: ImageView
    override lateinit var categoryTV: TextView
    override lateinit var headLineTV: TextView
    override lateinit var tagLineTV: TextView
    override lateinit var innerContainer: _ConstraintLayout
    override lateinit var innerContainerTopConstraintSet: _ConstraintSet
    override lateinit var innerContainerBottomConstraintSet: _ConstraintSet
    /**
     * Building in init means the overridable cardLayoutParams and containerTheme are read before a
     * subclass's own property initializers run, so an override must not depend on subclass fields.
     */
    init {
        createView(ui)
    }

    /**
     * Width fills the parent; height comes from the discoverCardHeight dimension, resolved through
     * the application context rather than the AnkoContext.
     */
    open val cardLayoutParams: FrameLayout.LayoutParams
        get() =  FrameLayout.LayoutParams(matchParent, ZipApp.context.dimen(R.dimen.discoverCardHeight))

    /**
     * Passed as the card's theme argument to ankoView; 0 leaves the context's theme unchanged.
     */
    open val containerTheme get() = 0

    /**
     * Final so that every subclass builds the same hierarchy the lateinit properties and
     * constraint sets rely on.
     */
    final override fun createView(ui: AnkoContext<T>): View = with(ui){
        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, containerTheme){ container = this
            id = R.id.discoveryTileOuterContainer
            layoutParams = cardLayoutParams

            // The layout label lets the constraint sets below clone this exact layout.
            innerContainer = ankoView({ _ConstraintLayout(it) }, 0) layout@{
                id = R.id.discoveryTileInnerContainer
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                // Sized as match-constraint on both axes, so its size comes only from the
                // constraints connecting it to the parent.
                imageIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0){
                    id = R.id.backgroundIV
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.lparams(matchConstraint, matchConstraint)


                // Unlike the headline and tagline, the category text is given no explicit lparams,
                // so it keeps default layout params.
                categoryTV = ankoView(Body2Medium::textViewFactory, 0) {
                    id = R.id.categoryTV
                }

                headLineTV = ankoView(Title4::textViewFactory, 0){
                    id = R.id.headLineTV
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)

                tagLineTV = ankoView(Body1::textViewFactory, 0){
                    id = R.id.tagLineTV
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)

                // Texts stacked from the top edge of the card
                innerContainerTopConstraintSet = _ConstraintSet().apply{
                    // Cloning is done after all four children are added, so the set includes their
                    // ids.
                    clone(this@layout)

                    // Pins every side to the parent so the image fills the card behind the texts.
                    connect(imageIv, SideSideViewId(ALL, parentId))
                    connect(categoryTV,
                        SideSideViewIdMargin(TOPS, parentId, dip(24)),
                        SideSideViewIdMargin(STARTS, parentId, dip(24))
                    )


                    // Hangs the headline 10dp below the category, with 24dp margins on both sides.
                    connect(headLineTV,
                        SideSideViewMargin(SideSide(TOP, BOTTOM), categoryTV, dip(10)),
                        SideSideViewIdMargin(HORIZONTAL, parentId, dip(24))
                    )

                    connect(tagLineTV,
                        SideSideViewMargin(SideSide(TOP, BOTTOM), headLineTV, dip(8)),
                        SideSideViewIdMargin(HORIZONTAL, parentId, dip(24))
                    )
                }

                // Texts stacked from the bottom edge of the card
                innerContainerBottomConstraintSet = _ConstraintSet().apply{
                    clone(this@layout)

                    connect(imageIv, SideSideViewId(ALL, parentId))
                    // Chained upward: the tagline sits 24dp above the bottom, the headline 8dp
                    // above it, and the category 10dp above the headline.
                    connect(categoryTV,
                        SideSideViewMargin(SideSide(BOTTOM, TOP), headLineTV, dip(10)),
                        SideSideViewIdMargin(STARTS, parentId, dip(24))
                        )

                    connect(headLineTV,
                        SideSideViewMargin(SideSide(BOTTOM, TOP),tagLineTV,dip(8)),
                        SideSideViewIdMargin(HORIZONTAL, parentId, dip(24))
                    )

                    connect(tagLineTV,
                        SideSideViewIdMargin(BOTTOMS, parentId, dip(24)),
                        SideSideViewIdMargin(HORIZONTAL, parentId, dip(24))
                    )

                }
            }
        }
    }

    /**
     * Adds nothing beyond the interface's default behaviour.
     */
    override fun applyTextLayout(textLayout: TextLayout) {
        super.applyTextLayout(textLayout)
    }

}
