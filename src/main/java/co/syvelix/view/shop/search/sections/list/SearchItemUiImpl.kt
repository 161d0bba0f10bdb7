/*
 * Builds one search result row in code: a 56dp-high constraint layout with a 40dp icon at the
 * start and a single-line label filling the rest. The constructor runs createView at once, so all
 * three lateinit views are set as soon as an instance exists. The row gets a surface-coloured
 * background and a ripple whose strength comes from the theme's high-emphasis alpha.
 */
package co.syvelix.view.shop.search.sections.list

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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.util.colorAttr
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.widgets.AnkoAppCompatViews

import com.google.android.material.shape.MaterialShapeDrawable

import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.withAlpha

import kotlin.math.roundToInt

class SearchItemUiImpl(ui: AnkoContext<ViewGroup>) : SearchItemUi {
    override lateinit var container: ConstraintLayout
    override lateinit var iconIv: ImageView
    override lateinit var labelTv: TextView

    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View =
        ui.constraintLayout {
            id = R.id.searchItemResultContainer
            container = this

            isClickable = true
            clipToOutline = true
            elevation = 0f
            // RecyclerView.LayoutParams are used because the row is built as a RecyclerView item.
            // With the 40dp icon centred, there is 8dp above and below it.
            layoutParams = RecyclerView.LayoutParams(matchParent, dip(56))

            iconIv = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                id = R.id.searchItemResultIcon
            }.lparams(dip(40), dip(40))

            labelTv = ankoView(Body1::textViewFactory, 0) {
                id = R.id.searchItemResultLabel
                singleLine = true
                gravity = Gravity.START
                ellipsize = TextUtils.TruncateAt.END
            }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)

            val cvSurfaceColor = colorAttr(R.attr.colorSurface)
            val cvOnSurfaceColor = colorAttr(R.attr.colorOnSurface)
            // The ripple alpha is the theme float times 255, rounded and clamped to 0..255. For
            // example, 0.87 gives 221.85, which rounds to 222.
            val rippleColor = ColorStateList.valueOf(
                cvOnSurfaceColor.withAlpha(
                    (255 * context.attr(R.attr.alphaEmphasisHigh).float)
                        .roundToInt()
                        .coerceIn(0, 255),
                ),
            )
            // Elevation was set to 0 above, so the overlay drawable below is created for zero
            // elevation.
            val cvElevation = elevation

            // A view foreground exists only from API 23. Older devices therefore fold the ripple
            // into the background, wrapping any existing background or else a plain surface-colour
            // drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val cvBackground = MaterialShapeDrawable.createWithElevationOverlay(context, cvElevation)
                if (cvSurfaceColor != colorAttr(R.attr.colorSurface)) {
                    cvBackground.fillColor = ColorStateList.valueOf(cvSurfaceColor)
                }
                background = cvBackground
                foreground = RippleDrawable(rippleColor, null, null)
            } else {
                background = RippleDrawable(
                    rippleColor,
                    background ?: ColorDrawable(cvSurfaceColor),
                    null,
                )
            }

            constraintSet {
                iconIv.connect(
                    STARTS of parentId margin dip(16),
                    VERTICAL of parentId,
                )

                // The label's width is matchConstraint, so it spans from 16dp past the icon to
                // 24dp before the parent's end and ellipsizes any longer text.
                labelTv.connect(
                    START to END of iconIv margin dip(16),
                    VERTICAL of parentId,
                    ENDS of parentId margin dip(24),
                )
            }
        }
}
