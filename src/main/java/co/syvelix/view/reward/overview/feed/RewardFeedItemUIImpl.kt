/*
 * Builds one row of a reward feed list in code with Anko: a 90dp-high constraint layout holding an
 * icon, a title, a subtitle, an action button and a mask image spread over the whole row. The
 * constructor calls createView at once, so every lateinit view property is assigned before the
 * object is handed out. createView first creates each child with its own id and layout params,
 * then clones that layout into a constraint set, wires the positions and applies them back. The
 * ids and views must exist before the clone.
 */
package co.syvelix.view.reward.overview.feed

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.colorAttr
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body1Medium
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import kotlin.math.roundToInt

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.internals.AnkoInternals

class RewardFeedItemUIImpl(ui: AnkoContext<ViewGroup>) : RewardFeedItemUI {
    override lateinit var containerCL: ConstraintLayout
    override lateinit var iconIV: ImageView
    override lateinit var titleTV: TextView
    override lateinit var subtitleTV: TextView
    override lateinit var actionButton: Button
    override lateinit var maskIV: ImageView

    /**
     * Running createView during construction means reading any lateinit view property afterwards
     * is safe; reading one before this point would throw.
     */
    init {
        createView(ui)
    }

    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        ankoView({ _ConstraintLayout(it) }, theme = 0) {
            id = R.id.rewardOverviewFeedItemContainerCL
            containerCL = this
            isClickable = true

            val backgroundColorAttr = R.attr.colorSurface
            val backgroundColor = colorAttr(backgroundColorAttr)
            val rippleColorAttr = R.attr.colorOnSurface
            val rippleColor = colorAttr(rippleColorAttr)
            val rippleAlphaAttr = R.attr.alphaEmphasisHigh
            val rippleAlpha = context.attr(rippleAlphaAttr).float
            // The float alpha is scaled to a 0..255 channel value; for example, an alpha of 0.87
            // gives 221.85, which rounds to 222. coerceIn keeps an out-of-range attribute from
            // producing an invalid alpha byte.
            val rippleColorStateList = ColorStateList.valueOf(
                rippleColor.withAlpha((255 * rippleAlpha).roundToInt().coerceIn(0, 255))
            )

            // The layout's current elevation is passed to the elevation overlay so the surface
            // tint matches it.
            val viewElevation = elevation

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                background = MaterialShapeDrawable
                    .createWithElevationOverlay(context, viewElevation)
                    .apply {
                        if (backgroundColor != colorAttr(backgroundColorAttr))
                            fillColor = ColorStateList.valueOf(backgroundColor)
                    }
                // View foregrounds exist only from API 23, so here the ripple is drawn over the
                // children with no content layer and no mask.
                foreground = RippleDrawable(rippleColorStateList, null, null)
            } else {
                // Before API 23 the ripple must be the background itself, wrapping any existing
                // background or else a plain surface-colored drawable as its content.
                background = RippleDrawable(
                    rippleColorStateList,
                    background ?: ColorDrawable(backgroundColor),
                    null
                )
            }

            // RecyclerView params because the row is a list item: full width and a fixed 90dp
            // height.
            layoutParams = RecyclerView.LayoutParams(
                matchParent,
                dip(90),
            )

            iconIV = imageView {
                id = R.id.rewardOverviewFeedItemIconIV
                setImageResource(R.drawable.ic_reward_feed_placeholder)
            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(dip(60), dip(60)).apply {
                    validate()
                }
            }

            titleTV = ankoView(Body1Medium::textViewFactory, theme = 0) {
                id = R.id.rewardOverviewFeedItemTitleTV
                singleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }.also {
                // A matchConstraint width lets the constraints between the icon and the button
                // decide how wide the title is; one line, ellipsized at the end.
                it.layoutParams = ConstraintLayout.LayoutParams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    validate()
                }
            }

            subtitleTV = ankoView(Body1::textViewFactory, theme = 0) {
                id = R.id.rewardOverviewFeedItemSubtitleTV
                textColorResource = R.color.zipText1_700_70a
                // The subtitle may wrap to two lines before it is truncated.
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    validate()
                }
            }

            // The same setup is run in both branches below, so the id and text styling do not
            // depend on which branch builds the button.
            val setUpActionButton: MaterialButton.() -> Unit = {
                id = R.id.rewardOverviewFeedItemActionButton
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                textColorResource = R.color.zipActiveBlue
            }
            val actionButtonResources = intArrayOf(
                R.string.cashback_overview_how_to_earn_feed_action_button_placeholder,
                R.style.WidgetOverlay_Zip_Button_Text_Small_Action
            )
            // This yields the order placeholder string, Small text style, then Small Action style.
            val actionButtonArgs = intArrayOf(
                actionButtonResources.first(),
                R.style.WidgetOverlay_Zip_Button_Text_Small,
                *actionButtonResources.takeLast(1).toIntArray()
            )
            // A leading string resource becomes the button text; the remaining non-zero entries are applied as theme overlays
            val button = actionButtonArgs.firstOrNull()
                ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
                ?.let { stringRes ->
                    val themedContext = actionButtonArgs.sliceArray(1..actionButtonArgs.lastIndex)
                        .filter { it != 0 }
                        .fold(AnkoInternals.getContext(this)) { themed, theme -> ContextThemeWrapper(themed, theme) }
                    // The button is built outside the Anko DSL, so addView must attach it to this
                    // layout explicitly.
                    AnkoMaterialComponents.MATERIAL_BUTTON(themedContext).apply {
                        text = context.getString(stringRes)
                        setUpActionButton()
                    }.also { AnkoInternals.addView(this, it) }
                }
                ?: run {
                    // When the first entry is not a string resource, every non-zero entry is
                    // treated as a theme and the button gets no text.
                    val themedContext = actionButtonArgs
                        .filter { it != 0 }
                        .fold(AnkoInternals.getContext(this)) { themed, theme -> ContextThemeWrapper(themed, theme) }
                    AnkoMaterialComponents.MATERIAL_BUTTON(themedContext).apply {
                        setUpActionButton()
                    }.also { AnkoInternals.addView(this, it) }
                }
            // A fixed 70dp width together with maxLines 1 truncates longer labels.
            button.layoutParams = ConstraintLayout.LayoutParams(dip(70), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                validate()
            }
            actionButton = button

            // INVISIBLE still takes part in layout, so the mask keeps its full-row bounds and only
            // needs its visibility changed to show.
            maskIV = imageView {
                id = R.id.rewardOverviewFeedItemMaskIV
                visibility = View.INVISIBLE
                setImageResource(R.drawable.bg_reward_feed_item_mask)
            }.also {
                it.layoutParams = ConstraintLayout.LayoutParams(matchConstraint, matchConstraint)
                    .apply {
                        validate()
                    }
            }

            _ConstraintSet().apply {
                // Cloning copies the constraints of the children added above, which is why each
                // child needs an id first.
                clone(this@ankoView)

                // Pinning all four sides with zero-sized params stretches the mask over the whole
                // row.
                connect(maskIV, SideSideViewId(ALL, parentId))

                // The icon sits 16dp from the start edge, centered vertically.
                connect(
                    iconIV,
                    SideSideViewIdMargin(STARTS, parentId, dip(16)),
                    SideSideViewId(VERTICAL, parentId)
                )

                // The button sits 16dp from the end edge, centered vertically.
                connect(
                    actionButton,
                    SideSideViewIdMargin(ENDS, parentId, dip(16)),
                    SideSideViewId(VERTICAL, parentId)
                )

                val textViews = arrayOf(titleTV, subtitleTV)
                // A packed chain between the parent's top and bottom centers the title and
                // subtitle vertically as one block; null means no weights.
                chain(
                    textViews.map { it.id }.toIntArray(),
                    SideViewId(TOP, parentId),
                    SideViewId(BOTTOM, parentId),
                    CHAIN_PACKED,
                    null
                )
                for (textView in textViews) {
                    // Each text view ends 24dp before the button and starts 16dp after the icon,
                    // which fixes its matchConstraint width.
                    connect(
                        textView,
                        SideSideViewMargin(SideSide(END, START), actionButton, textView.dip(24)),
                        SideSideViewMargin(SideSide(START, END), iconIV, textView.dip(16))
                    )
                }

                // Inside the packed chain this margin is the 4dp gap between title and subtitle.
                setMargin(subtitleTV.id, TOP, dip(4))

                // Without applyTo the children would keep only their sizes and get no positions.
                applyTo(this@ankoView)
            }
        }
    }
}
