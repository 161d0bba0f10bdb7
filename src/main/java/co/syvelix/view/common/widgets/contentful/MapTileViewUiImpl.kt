/*
 * Builds the map tile UI on top of the large tile UI. It drops the category label, restyles the
 * headline and tagline, and rewrites the inner container's constraints so the image fills it and
 * the two texts sit in a vertically centred packed chain. All constraint edits are collected in
 * one cloned set, which is applied once at the end of init. It also supplies full-width card
 * layout params and a dark theme overlay, and routes text layout to the map tile interface
 * default.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.View
import android.widget.FrameLayout
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.contentful.discovery.TextLayout
import co.syvelix.view.common.theme.Title3
import co.syvelix.view.common.theme.Title5
import co.syvelix.view.common.theme.style
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalMargin

class MapTileViewUiImpl<T>(ui: AnkoContext<T>) :
    LargeTileViewUiImpl<T>(ui), MapTileViewUi<T> {

    /**
     * Runs after the superclass constructor has finished, so these changes replace whatever the
     * superclass set on the same views.
     */
    init {
        with(container) {
            //categoryTV is not shown in map tiles
            removeView(categoryTV)
            //apply the title and tagline text styles
            headLineTV.style = Title3
            tagLineTV.style = Title5
            with(_ConstraintSet()) {
                clone(innerContainer)
                //connect all sides of the image to the parent
                connect(
                    imageIv,
                    arrayOf(
                        SideSideViewId(
                            ALL,
                            parentId
                        )
                    )
                )
                //put title and taglineTV into a vertical chain
                val chainedViews =
                    arrayOf(headLineTV, tagLineTV).map { it.id }
                        .toIntArray()
                // The packed chain pinned to the parent's top and bottom keeps headline and
                // tagline together and centres them vertically as a group; the margins below give
                // 30dp above the pair, 6dp between them and 30dp below.
                chain(
                    chainedViews,
                    /*start of the chain*/
                    SideViewId(
                        TOP,
                        parentId
                    ),
                    /*end of the chain*/
                    SideViewId(
                        BOTTOM,
                        parentId
                    ),
                    CHAIN_PACKED,
                    null
                )
                //constrain each child of the chained view to its parent
                listOf<View>(headLineTV, tagLineTV).forEach {
                    // Wrap-content width with both sides tied to the parent centres each text
                    // horizontally with 16dp margins; at density 2, dip(16) is 32px.
                    it.apply {
                        //set constraint widths to wrap contents
                        constrainWidth(id, innerContainer.wrapContent)
                        //connect both horizontal sides of this view to the parent with a margin
                        connect(
                            this,
                            arrayOf<_ConstraintSet.SideSideViewId>(
                                SideSideViewIdMargin(
                                    HORIZONTAL,
                                    parentId,
                                    context.dip(16)
                                )
                            )
                        )
                    }
                }
                //add margins to text
                setMargin(
                    headLineTV.id,
                    TOP,
                    innerContainer.context.dip(30)
                )
                setMargin(
                    headLineTV.id,
                    BOTTOM,
                    innerContainer.context.dip(6)
                )

                setMargin(
                    tagLineTV.id,
                    BOTTOM,
                    innerContainer.context.dip(30)
                )


                // Nothing above takes effect until this line applies the whole set to
                // innerContainer in one pass.
                applyTo(innerContainer)
            }
        }
    }

    /**
     * Builds new params on each read using the application context: full width, a height in pixels
     * from the mapTileHeight dimension, 16dp left and right margins, and 28dp top and bottom
     * margins.
     */
    override val cardLayoutParams: FrameLayout.LayoutParams
        get() = ZipApp.context.run {
            FrameLayout.LayoutParams(
                matchParent,
                dimen(R.dimen.mapTileHeight)
            ).apply {
                horizontalMargin = dip(16)
                verticalMargin = dip(28)
            }
        }

    /**
     * The superclass and MapTileViewUi both supply this member, so Kotlin requires an override
     * here; it picks the interface default, which passes straight on to the LargeTileViewUi
     * interface default.
     */
    override fun applyTextLayout(textLayout: TextLayout) {
        super<MapTileViewUi>.applyTextLayout(textLayout)
    }

    /**
     * Dark theme overlay resource id supplied for the container.
     */
    override val containerTheme: Int
        get() = R.style.ThemeOverlay_Dark
}
