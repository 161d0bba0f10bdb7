/*
 * Builds two Explore widgets inside a ViewGroup through Anko's ankoView, which creates each view,
 * runs its setup block and adds it to the receiver. The search bar is inflated from a layout and
 * styled as a rounded, outlined box that never takes focus, so it behaves like a button. The card
 * tile nests a ConstraintLayout holding an image, a title and a subtitle, then positions them with
 * a constraint set. Both functions call the caller's initBlock last, so anything it sets overrides
 * these defaults.
 */
package co.syvelix.view.common.widgets.explore

import android.content.Context
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import co.syvelix.R
import co.syvelix.util.isImportantForAccessibilityWrapper
import co.syvelix.util.setHintResource
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Body2Medium
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource

fun ViewGroup.createSearchTIL(
    initBlock: (TextInputLayout.() -> Unit)
): TextInputLayout =
    ankoView({ ctx ->
        // Inflated with this group as parent so the layout's own params are honoured
        (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.til_search_bar, this, false) as TextInputLayout
    }, 0) {
        // Focus, cursor and long-press are switched off on both the layout and its edit text, so a
        // tap cannot raise the keyboard, while isClickable keeps taps reaching the edit text.
        isFocusable = false
        isFocusableInTouchMode = false
        setHintResource(R.string.explore_home_search_hint)
        background = MaterialShapeDrawable.createWithElevationOverlay(context).apply {
            shapeAppearanceModel = ShapeAppearanceModel().apply {
                // Converts 28dp to pixels; at density 2.0 this gives a 56px corner radius.
                setCornerRadius(28 * context.resources.displayMetrics.density)
            }
            strokeWidth = context.dimen(R.dimen.searchBorderWidth).toFloat()
            fillColor = AppCompatResources.getColorStateList(context, R.color.search_box_color)
            strokeColor =
                AppCompatResources.getColorStateList(context, R.color.search_box_border_color)
        }
        // The !! throws if the vector drawable cannot be loaded.
        startIconDrawable = VectorDrawableCompat.create(
            context.resources,
            R.drawable.ic_explore_search_colorful,
            context.theme
        )!!
        setStartIconContentDescription(R.string.explore_home_search_hint)
        // The layout's drawable state no longer takes in its children's states, so pressing the
        // edit text does not change the layout's background.
        setAddStatesFromChildren(false)
        (editText as TextInputEditText).apply {
            isFocusable = false
            isFocusableInTouchMode = false
            isCursorVisible = false
            isLongClickable = false
            isClickable = true
            ellipsize = TextUtils.TruncateAt.END
            setHintTextColor(
                AppCompatResources.getColorStateList(
                    context,
                    R.color.text_on_surface_emphasis_disabled
                )
            )
            // With no content and no mask layer, the ripple draws no background of its own,
            // leaving the layout's shape drawable visible behind it.
            background = RippleDrawable(
                AppCompatResources.getColorStateList(context, R.color.explore_search_box_ripple),
                null,
                null
            )
        }
        // Runs after every default above, so the caller can override any of them.
        initBlock()
    }

/**
 * The card holds one full-size ConstraintLayout with the image on the start side and the title and
 * subtitle stacked toward the end, and initBlock configures the card after that content exists.
 */
fun ViewGroup.createSingleUseCardTile(
    @DrawableRes
    drawableRes: Int,
    @StringRes
    titleRes: Int,
    @StringRes
    subtitleRes: Int,
    initBlock: (MaterialCardView.() -> Unit)
): MaterialCardView = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, 0) {
    ankoView({ ctx -> _ConstraintLayout(ctx) }, 0) {
        id = R.id.singleUseCardTileInnerContainer
        // The spoken label is the title plus " button"; a title of "Pay" is read as "Pay button".
        contentDescription = context.getString(titleRes).plus(" button")
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The !! throws if drawableRes cannot be resolved to a drawable.
        val img = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) { setImageDrawable(AppCompatResources.getDrawable(context, drawableRes)!!); setId(R.id.singleUseCardImage) }
        img.layoutParams = ConstraintLayout.LayoutParams(matchConstraint, wrapContent).apply {
            // The "W" side is derived from the height at 57:37, so a height of 74px gives a width
            // of 114px.
            dimensionRatio = "W,57:37"
            validate()
        }
        val title = ankoView({ ctx -> Body2Medium.textViewFactory(ctx) }, 0) {
            setId(R.id.singleUseCardTileTitle)
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            textColorResource = R.color.zipNavy
            // Both texts are marked this way, so the container's content description serves as the
            // tile's label.
            isImportantForAccessibilityWrapper = false
            setText(titleRes)
        }
        title.layoutParams = ConstraintLayout.LayoutParams(
            matchConstraint,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            validate()
        }
        val description = ankoView({ ctx -> Body2.textViewFactory(ctx) }, 0) {
            setId(R.id.singleUseCardTileSubtitle)
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            textColorResource = R.color.zipGreyMedium
            isImportantForAccessibilityWrapper = false
            setText(subtitleRes)
        }
        description.layoutParams = ConstraintLayout.LayoutParams(
            matchConstraint,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            validate()
        }
        // Cloning happens only after all three children have been added with their ids, so the set
        // can address each of them, and applyTo writes the result back to this layout.
        _ConstraintSet().apply {
            clone(this@ankoView)
            // The image sits 16dp from the parent's start and is held between the parent's top and
            // bottom with 16dp margins.
            img.connect(
                SideSideViewIdMargin(STARTS, parentId, dip(16)),
                SideSideViewIdMargin(VERTICAL, parentId, dip(16))
            )
            // A packed chain keeps the title and subtitle together as one block, centred
            // vertically in the parent.
            chain(
                arrayOf<View>(title, description).map { it.id }.toIntArray(),
                SideViewId(TOP, parentId),
                SideViewId(BOTTOM, parentId),
                CHAIN_PACKED,
                null
            )

            // Each text spans from 16dp past the image's end to 16dp before the parent's end; with
            // a single line and end ellipsis, long text is cut to that width.
            arrayOf(title, description).forEach {
                it.connect(
                    SideSideViewMargin(SideSide(START, END), img, dip(16)),
                    SideSideViewIdMargin(ENDS, parentId, dip(16))
                )
            }
        }.applyTo(this)
    }
    // Applies to the card itself, not the inner layout.
    initBlock()
}
