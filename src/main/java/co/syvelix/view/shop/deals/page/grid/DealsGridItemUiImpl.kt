/*
 * Builds the view tree for one deals grid tile with the Anko DSL: a square card with rounded
 * corners, then a bold title and a one-line subtitle below it. Inside the card, a constraint
 * layout stacks a placeholder background, a placeholder title and a placeholder icon, and then a
 * full-size deal image and an inset logo on top. The constructor builds everything once through
 * createView, which assigns each lateinit view property as soon as its view exists. Constraint
 * sets run only after all their children are created, because they refer to those properties. The
 * card's background and ripple depend on the API level.
 */
package co.syvelix.view.shop.deals.page.grid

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
import androidx.core.content.ContextCompat
import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.view.common.theme.Body1Bold
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.HeadlineBold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.contentful.gridItemSideLength
import com.google.android.material.shape.MaterialShapeDrawable
import cz.alrenex.ankoconstraintlayout.constraintLayout
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.wrapContent

class DealsGridItemUiImpl(ui: AnkoContext<ViewGroup>) : DealsGridItemUi {

  override lateinit var container: ConstraintLayout
  override lateinit var titleTv: TextView
  override lateinit var subtitleTv: TextView
  override lateinit var dealsBackgroundIv: ImageView
  override lateinit var dealsLogoIv: ImageView
  override lateinit var placeholderBackground: ImageView
  override lateinit var placeholderTitleTv: TextView
  override lateinit var placeholderIv: ImageView

  init {
    // Because createView runs from init, every lateinit property is set before the constructor
    // returns, so callers never see one unassigned.
    createView(ui)
  }

  override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
    constraintLayout {
      id = R.id.dealsGridItemUi
      container = this

      topPadding = dip(8)
      bottomPadding = dip(10)

      // The card uses this one value for both width and height, so the tile is always square;
      // gridItemSideLength gets a 16dp horizontal margin.
      val itemSideLength = gridItemSideLength(horizontalMargin = dip(16))
      val cardWrapper = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
        id = R.id.dealsGridItemCardWrapper
        cardElevation = 0.0f
        // The radius is converted from dp to pixels by hand: 8 × density, so 16px at density 2.0.
        // clipToOutline makes the children, including the full-size image, follow those rounded
        // corners.
        radius = 8 * context.resources.displayMetrics.density
        clipToOutline = true

        constraintLayout {
          imageView {
            id = R.id.dealsGridPlaceholderBg
            scaleType = ImageView.ScaleType.CENTER_CROP

            // The !! throws a NullPointerException if this drawable cannot be resolved, so the
            // tile fails to build rather than showing no background.
            val placeholderBgDrawable = AppCompatResources.getDrawable(
              context,
              R.drawable.deals_grid_item_bg
            )!!
            setImageDrawable(placeholderBgDrawable)
          }.lparams(matchParent, matchParent)
            .apply {
              placeholderBackground = this
            }

          ankoView(HeadlineBold::textViewFactory, theme = 0) {
            id = R.id.dealsGridItemPlaceholderTitleTv
            textColor = ContextCompat.getColor(context, R.color.zipLightGrey)
            maxLines = 2
            gravity = Gravity.CENTER_HORIZONTAL
          }.lparams(matchConstraint, wrapContent)
            .apply {
              placeholderTitleTv = this
            }

          imageView(R.drawable.ic_deals_grid_item) {
            id = R.id.dealsGridItemPlaceholderIv
            scaleType = ImageView.ScaleType.CENTER_INSIDE
          }.lparams(matchConstraint, matchConstraint)
            .apply {
              placeholderIv = this
            }

          // This image is added after the placeholder views, so it is drawn on top of them and
          // covers them once it has an image.
          imageView {
            id = R.id.dealsGridItemImage
            scaleType = ImageView.ScaleType.CENTER_CROP
          }.lparams(matchParent, matchParent)
            .apply {
              dealsBackgroundIv = this
            }

          imageView {
            id = R.id.dealsGridItemImageIv
            scaleType = ImageView.ScaleType.CENTER_INSIDE
          }.lparams(matchConstraint, matchConstraint)
            .apply {
              dealsLogoIv = this
            }

          applyConstraintSet {
            // The logo is matchConstraint on both axes, so with a 16dp margin to every parent edge
            // it fills the card minus 16dp on each side.
            dealsLogoIv {
              connect(
                ALL of parentId margin dip(16)
              )
            }

            placeholderTitleTv {
              connect(
                TOPS of parentId margin dip(32),
                HORIZONTAL of parentId margin dip(8)
              )
            }

            // The icon stretches from 8dp below the placeholder title down to 8dp above the card
            // bottom; a vertical bias of 0 keeps it at the top of that space if it ends up
            // shorter.
            placeholderIv {
              connect(
                HORIZONTAL of parentId,
                TOP to BOTTOM of placeholderTitleTv margin dip(8),
                BOTTOMS of parentId margin dip(8)
              )
            }
            setVerticalBias(placeholderIv.id, 0.0f)
          }
        }.lparams(matchParent, matchParent)

        colorAttr(R.attr.colorSurface).let { cardBackgroundColor ->
          val onColor = colorAttr(R.attr.colorOnSurface)
          // Turns the high-emphasis alpha into a 0–255 value, for example 0.87 × 255 = 221.85,
          // which rounds to 222; coerceIn clamps any attribute value outside 0..1.
          val alpha = 255 * context.attr(R.attr.alphaEmphasisHigh).float
          val rippleColor = ColorStateList.valueOf(
            onColor.withAlpha(alpha = alpha.roundToInt().coerceIn(
              minimumValue = 0,
              maximumValue = 255
            ))
          )
          val elevation = elevation
          // View.setForeground only exists from API 23, so older devices fold the ripple into the
          // background instead.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Elevation-overlay background with the ripple drawn as the foreground
            val materialShapeDrawable = MaterialShapeDrawable.createWithElevationOverlay(
              context,
              elevation
            )
            if (cardBackgroundColor != colorAttr(R.attr.colorSurface)) {
              materialShapeDrawable.fillColor =
                ColorStateList.valueOf(cardBackgroundColor)
            }
            background = materialShapeDrawable
            foreground = RippleDrawable(rippleColor, null, null)
          } else {
            // The ripple wraps the existing background, or the card color if there is none
            val rippleBackground =
              background ?: ColorDrawable(cardBackgroundColor)
            // The old background becomes the ripple's content layer, so it still shows and the
            // ripple is drawn over it.
            background = RippleDrawable(rippleColor, rippleBackground, null)
          }
        }
      }.lparams(itemSideLength, itemSideLength)

      ankoView(Body1Bold::textViewFactory, theme = 0) {
        id = R.id.dealsTitleTv
        gravity = Gravity.START
      }
        .lparams(matchConstraint, wrapContent)
        .apply {
          titleTv = this
        }

      // The subtitle stays on one line and cuts off with an ellipsis at the end, so the tile
      // height does not change with the text length.
      ankoView(Body2::textViewFactory, theme = 0) {
        id = R.id.dealsSubtitleTv
        gravity = Gravity.START
        singleLine = true
        ellipsize = TextUtils.TruncateAt.END
        textColor = ContextCompat.getColor(context, R.color.zipGreyMedium)
      }
        .lparams(matchConstraint, wrapContent)
        .apply {
          subtitleTv = this
        }

      // Constraints
      applyConstraintSet {
        cardWrapper {
          connect(
            HORIZONTAL of parentId,
            TOPS of parentId
          )
        }

        titleTv {
          connect(
            TOP to BOTTOM of cardWrapper margin dip(8)
          )
        }
        subtitleTv {
          connect(
            TOP to BOTTOM of titleTv margin dip(2),
            BOTTOMS of parentId
          )
        }
        // The subtitle is tied to both the title and the parent bottom; a bias of 0 keeps it right
        // under the title when there is extra height.
        setVerticalBias(subtitleTv.id, 0.0f)

        // Title and subtitle use matchConstraint widths, so their width comes from these left and
        // right constraints to the parent.
        listOf(dealsBackgroundIv, titleTv, subtitleTv).forEach {
          it {
            connect(
              HORIZONTAL of parentId
            )
          }
        }
      }
    }
  }
}
