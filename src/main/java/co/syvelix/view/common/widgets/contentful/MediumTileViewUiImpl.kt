/*
 * Builds a medium content tile on top of the large tile layout. It restyles the three text views
 * and adds a 1dp anchor view and three percent guidelines to the inner container. It then rebuilds
 * the container's constraints with one constraint set: the image fills the container, while the
 * anchor and texts form a packed vertical chain bounded by a 16dp start margin and a guideline at
 * 66% of the width.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import co.syvelix.R
import co.syvelix.data.model.service.contentful.discovery.TextLayout
import co.syvelix.ZipApp
import co.syvelix.util.setAutoSizeMinPercent
import co.syvelix.view.common.theme.Body1Medium
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.theme.style

import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * A [MediumTileViewUi] whose texts are stacked in a packed vertical chain ending at a 66% guideline.
 */
internal class MediumTileViewUiImpl<T>(ui: AnkoContext<T>) : LargeTileViewUiImpl<T>(ui), MediumTileViewUi<T> {

    /**
     * Recomputed on every read: full width, a height taken from contentfulCardHeight with the
     * medium ratio, and dip values converted through the ZipApp context.
     */
    override val cardLayoutParams: FrameLayout.LayoutParams
        get() {
            return with(ZipApp.context) {
                FrameLayout.LayoutParams(
                    matchParent,
                    container.contentfulCardHeight(
                        widthPortion = MEDIUM_CARD_CONTENT_RATIO,
                        useRatio = true
                    )
                ).apply {
                    horizontalMargin = dip(16)
                    verticalMargin = dip(28)
                }
            }
        }

    override lateinit var topAnchorView: View
    override lateinit var topTextGuideline: Guideline
    override lateinit var bottomTextGuideLine: Guideline

    init {
        headLineTV.style = Title3Bold
        tagLineTV.style = HeadlineRegular
        categoryTV.style = Body1Medium
        // This 1dp view is the first link of the text chain, so it sits directly above the
        // headline; its match-constraint width comes from the start and end connections made
        // below.
        innerContainer.view {
            id = R.id.meditumTileTopAnchorView
        }.also { view ->
            ConstraintLayout.LayoutParams(innerContainer.matchConstraint, innerContainer.context.dip(1)).also {
                it.validate()
                view.layoutParams = it
            }
            topAnchorView = view
        }

        // validate() refreshes the params' derived guideline fields after orientation and percent
        // are set; on a 200px-tall container these guidelines sit 32px and 168px from the top.
        innerContainer.ankoView({ Guideline(it) }, theme = 0) {
            id = R.id.topTextGuideline
        }.also { guideline ->
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).also {
                it.orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                it.guidePercent = 0.16f
                it.validate()
                guideline.layoutParams = it
            }
            topTextGuideline = guideline
        }

        innerContainer.ankoView({ Guideline(it) }, theme = 0) {
            id = R.id.textGuideline
        }.also { guideline ->
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).also {
                it.orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                it.guidePercent = 0.84f
                it.validate()
                guideline.layoutParams = it
            }
            bottomTextGuideLine = guideline
        }

        // This guideline caps text width: in a 300px-wide container it sits at x=198px, so each
        // text spans from 16dp to 198px.
        val endTextGuideline = innerContainer.ankoView({ Guideline(it) }, theme = 0) {
            id = R.id.endTextGuideline
        }.also { guideline ->
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).also {
                it.orientation = ConstraintLayout.LayoutParams.VERTICAL
                it.guidePercent = 0.66f
                it.validate()
                guideline.layoutParams = it
            }
        }

        _ConstraintSet().run {
            // Cloning must come after every view above is added, since the set only copies
            // children already in the container.
            clone(innerContainer as ConstraintLayout)

            imageIv.connect(
                SideSideViewId(ALL, parentId)
            )

            val views = arrayOf(
                topAnchorView,
                headLineTV,
                tagLineTV,
                categoryTV
            )

            // CHAIN_PACKED with null weights keeps the four views adjacent and centers the group
            // between the parent's top and bottom, so spare height goes above and below the group.
            chain(
                views.map { it.id }.toIntArray(),
                SideViewId(TOP, parentId),
                SideViewId(BOTTOM, parentId),
                CHAIN_PACKED,
                null
            )

            views.onEach { view ->
                constrainWidth(view.id, innerContainer.matchConstraint)
                view.connect(
                    SideSideViewIdMargin(STARTS, parentId, view.context.dip(16)),
                    SideSideView(ENDS, endTextGuideline)
                )
                // Only the text views get auto-sizing; the anchor is a plain View and is skipped.
                if (view is TextView) {
                    view.setAutoSizeMinPercent(0.5f)
                }
            }

            // These chain margins put 8dp gaps above the tagline and category, while the headline
            // touches the anchor.
            setMargin(tagLineTV.id, TOP, innerContainer.context.dip(8))
            setMargin(categoryTV.id, TOP, innerContainer.context.dip(8))

            // None of these constraints take effect until applyTo replaces the children's current
            // constraints.
            applyTo(innerContainer as ConstraintLayout)
        }
    }

    /**
     * Delegates to MediumTileViewUi's default implementation instead of the behaviour inherited
     * from LargeTileViewUiImpl.
     */
    override fun applyTextLayout(textLayout: TextLayout) {
        super<MediumTileViewUi>.applyTextLayout(textLayout)
    }
}
