/*
 * Builds one tile of a top-stores carousel in code with Anko: a round bordered card holding a
 * square image, with a single-line caption underneath, and fills the caption from a tile model.
 * The constructor builds the whole view tree at once and stores the container, card, image and
 * caption in the interface's properties, so bindContent relies on construction having finished.
 * The outer layout is the clickable part. The card mirrors its parent's pressed state, and the
 * image carries a ripple drawable. A constraint set applied last positions the card and caption.
 */
package co.syvelix.view.common.widgets.contentful

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.data.model.service.contentful.explore.TopStoresCarouselTile
import co.syvelix.util.colorAttr
import co.syvelix.view.common.theme.Caption1
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.MaterialShapeDrawable

import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import kotlin.math.roundToInt

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.attr
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.singleLine

class TopStoresCarouselItemUiImpl(ui: AnkoContext<ViewGroup>) : TopStoresCarouselItemUi {

    override lateinit var cardView: MaterialCardView
    override lateinit var container: ConstraintLayout
    override lateinit var titleTv: TextView
    override lateinit var imageIv: ImageView

    /**
     * createView assigns all four lateinit properties, so reading any of them before this runs
     * would throw.
     */
    init {
        createView(ui)
    }
    override fun createView(ui: AnkoContext<ViewGroup>): View =
        with(ui) {
            // One length sizes the card, the image and the caption width, so the image fills the
            // card and the caption is as wide as the card.
            val itemLength = dimen(R.dimen.topStoresItemLength)
            constraintLayout {
                id = R.id.topStoresConstraintLayout
                layoutParams = RecyclerView.LayoutParams(wrapContent, wrapContent)
                container = this

                isClickable = true

                ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
                    id = R.id.topStoresCardView
                    // The card passes clicks to the container and, by duplicating the parent
                    // state, shows the container's pressed state instead of its own.
                    isClickable = false
                    isDuplicateParentStateEnabled = true
                    elevation = 0f
                    strokeColor = colorAttr(R.attr.zipColorBorder)
                    strokeWidth = dimen(R.dimen.topStoresStroke)
                    // Half the side as corner radius turns the square card into a circle, e.g. a
                    // 64px side gives a 32px radius.
                    radius = dimen(R.dimen.topStoresItemLength).toFloat() / 2

                    frameLayout {
                        id = R.id.topStoresFrameLayout
                        ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                            id = R.id.topStoresImageView

                            scaleType = ImageView.ScaleType.FIT_CENTER
                            val elevation = elevation
                            val backgroundColor = colorAttr(R.attr.colorSurface)
                            // The ripple color is colorOnSurface with alpha from
                            // alphaEmphasisHigh, e.g. 0.87 gives 255 × 0.87 = 221.85, rounded to
                            // 222; coerceIn keeps values outside 0..1 within 0..255.
                            val color = ColorStateList.valueOf(
                                colorAttr(R.attr.colorOnSurface)
                                    .withAlpha((255 * attr(R.attr.alphaEmphasisHigh).float).roundToInt().coerceIn(0, 255)),
                            )

                            // From API 23 on, the image gets an elevation-overlay surface
                            // background and the ripple as foreground. Older versions wrap the
                            // ripple around the existing background instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val materialShapeDrawable = MaterialShapeDrawable.createWithElevationOverlay(context, elevation)
                                if (backgroundColor != colorAttr(R.attr.colorSurface)) {
                                    materialShapeDrawable.fillColor = ColorStateList.valueOf(backgroundColor)
                                }
                                background = materialShapeDrawable
                                foreground = RippleDrawable(color, null, null)
                            } else {
                                // Without a current background, a plain surface-colored drawable
                                // serves as the ripple's content.
                                val original = background ?: ColorDrawable(backgroundColor)
                                background = RippleDrawable(color, original, null)
                            }
                        }.lparams(itemLength, itemLength).also {
                            imageIv = it
                        }
                    }
                }.lparams(itemLength, itemLength).also {
                    cardView = it
                }

                ankoView(Caption1::textViewFactory, theme = 0) {
                    id = R.id.topStoreTitleTextView
                    setTextColor(AppCompatResources.getColorStateList(context, R.color.zipGreyMedium))
                    gravity = Gravity.CENTER
                    ellipsize = TextUtils.TruncateAt.END
                    // Long names are cut to one line ending in an ellipsis, within the card width.
                    singleLine = true
                }.lparams(itemLength, wrapContent).also {
                    titleTv = it
                }

                // Card pinned to the top and centered; title sits 8dp below the card and is anchored to the bottom.
                _ConstraintSet().apply {
                    // clone copies the children's current layout into the set before the new
                    // connections are added; applyTo below writes the result back to the layout.
                    clone(this@constraintLayout)
                    cardView.connect(
                        SideSideViewId(TOPS, parentId),
                        SideSideViewId(HORIZONTAL, parentId),
                    )
                    // The caption's top side is joined to the card's bottom side.
                    val belowCard = SideSideView(SideSide(TOP, BOTTOM), cardView)
                    titleTv.connect(
                        SideSideViewMargin(belowCard.sides, belowCard.view, dip(8)),
                        SideSideViewId(BOTTOMS, parentId),
                        SideSideViewId(HORIZONTAL, parentId),
                    )
                    applyTo(this@constraintLayout)
                }
            }
        }

    override fun bindContent(item: TopStoresCarouselTile) {
        // A null internalName leaves whatever text the caption already shows.
        item.internalName?.let { titleTv.text = it }
    }
}
