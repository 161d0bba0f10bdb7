/*
 * Builds one clickable store row for a RecyclerView list on the map screen: a fixed-height
 * ConstraintLayout with a header, a location text, a category text and a square thumbnail card at
 * the end side. The constructor calls createView at once, and createView assigns every lateinit
 * view property, so the properties are ready as soon as the object exists. Children get their ids
 * first. A ConstraintSet is then cloned from the layout, filled with the positioning rules and
 * applied back, so the set decides where each child sits.
 */
package co.syvelix.view.map

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.util.setAutoSizeMinPercent
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body1Medium
import co.syvelix.view.common.theme.Headline
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.shape.MaterialShapeDrawable

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import kotlin.math.roundToInt

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.wrapContent

class MapStoreItemUiImpl(ui: AnkoContext<ViewGroup>) : MapStoreItemUi {
    override lateinit var container: ConstraintLayout
    override lateinit var headerTv: TextView
    override lateinit var locationTv: TextView
    override lateinit var categoryTv: TextView
    override lateinit var storeIv: ImageView
    /**
     * Both URLs start as null, and nothing in this class assigns them.
     */
    override var merchantUrl: String? = null
    override var backgroundImageUrl: String? = null

    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        ankoView({ _ConstraintLayout(it) }, 0) {
            id = R.id.mapStoreItemCl
            verticalPadding = dip(14)
            horizontalPadding = dip(16)
            container = this
            isClickable = true

            // Surface background with a ripple in the on-surface color at high emphasis.
            val checkedColor = colorAttr(R.attr.colorSurface)
            val uncheckedColor = colorAttr(R.attr.colorOnSurface)
            // The ripple colour is on-surface with an alpha from the alphaEmphasisHigh float
            // scaled to 0–255. For example, 0.5 gives 127.5, which rounds to 128, and coerceIn
            // clamps any result outside 0..255.
            val stateList = ColorStateList.valueOf(uncheckedColor.withAlpha(
                (context.attr(R.attr.alphaEmphasisHigh).float * 255).roundToInt().coerceIn(0, 255)))
            // Reads the container's elevation once; the overlay drawable is made for this value
            // and does not follow later elevation changes.
            val elevation = elevation

            // View.foreground only works from API 23. Only there does the ripple sit in the
            // foreground over the elevation-overlay surface; older versions wrap the background as
            // the ripple's content layer instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val cardViewBackground = MaterialShapeDrawable.createWithElevationOverlay(context,
                        elevation)

                if (checkedColor != colorAttr(R.attr.colorSurface)) {
                    cardViewBackground.fillColor = ColorStateList.valueOf(checkedColor)
                }

                background = cardViewBackground
                foreground = RippleDrawable(stateList, null, null)
            } else {
                // Keeps any existing background and falls back to a surface-coloured drawable.
                val background = this.background ?: ColorDrawable(checkedColor)
                this.background = RippleDrawable(stateList, background, null)
            }

            // With 14dp top and bottom padding, the fixed 120dp height leaves 92dp for the text
            // column and the card.
            layoutParams = RecyclerView.LayoutParams(matchParent, dip(120))

            headerTv = ankoView({ Headline.textViewFactory(it) }, 0) {
                id = R.id.mapStoreItemHeaderTv
                setAutoSizeMinPercent(0.8f)
                maxLines = 1
            }.lparams(matchConstraint, wrapContent)

            // Both dimensions match constraints, so the location fills the height the chain leaves
            // between header and category; the 0.9 line spacing and the 90% minimum auto-size help
            // two lines fit.
            locationTv = ankoView({ Body1.textViewFactory(it) }, 0) {
                id = R.id.mapStoreItemLocationTv
                maxLines = 2
                setAutoSizeMinPercent(0.9f)
                setLineSpacing(0f, 0.9f)
            }.lparams(matchConstraint, matchConstraint)

            categoryTv = ankoView({ Body1Medium.textViewFactory(it) }, 0) {
                id = R.id.mapStoreItemCategoryTv
                maxLines = 1
                gravity = Gravity.CENTER_VERTICAL
            }.lparams(matchConstraint, wrapContent)

            val storeIvCard = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW,
                    R.style.WidgetOverlay_Zip_CardView_ImageWrapping) {
                id = R.id.mapStoreItemIvCard

                storeIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.mapStoreItemIv
                    // This colour fills the card until an image is set.
                    setBackgroundColorAttr(android.R.attr.colorBackground)
                }.apply {
                    layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                }
            }.lparams(width = dimen(R.dimen.mapStoreThumbnailSideLength),
                    height = dimen(R.dimen.mapStoreThumbnailSideLength))

            // clone copies each child's current layout params, and ConstraintSet needs every child
            // to have an id, hence the ids above. applyTo must run last or none of these rules
            // take effect.
            val constraintSet = _ConstraintSet()
            constraintSet.clone(this)
            with(constraintSet) {
                // Header and location are stacked between the top of the item and the category.
                chain(arrayOf<View>(headerTv, locationTv).map { it.id }.toIntArray(),
                        SideViewId(TOP, parentId), SideView(TOP, categoryTv), CHAIN_SPREAD, null)

                connect(headerTv,
                        SideSideViewId(STARTS, parentId),
                        SideSideViewMargin(SideSide(END, START), storeIvCard, dip(16)))

                // The location ends 24dp before the card, 8dp further in than the header and
                // category.
                connect(locationTv,
                        SideSideViewId(STARTS, parentId),
                        SideSideViewMargin(SideSide(END, START), storeIvCard, dip(24)))

                val locationMargin = dip(4)
                setMargin(locationTv.id, TOP, locationMargin)
                setMargin(locationTv.id, BOTTOM, locationMargin)

                connect(categoryTv,
                        SideSideViewId(BOTTOMS, parentId),
                        SideSideViewId(STARTS, parentId),
                        SideSideViewMargin(SideSide(END, START), storeIvCard, dip(16)))

                // The card's end is pinned to the parent's end, and the card is constrained
                // vertically to the parent.
                connect(storeIvCard,
                        SideSideViewId(ENDS, parentId),
                        SideSideViewId(VERTICAL, parentId))
            }
            constraintSet.applyTo(this)
        }
    }
}
