/*
 * Builds an explore search bar that looks like a text field but works only as a tappable button,
 * plus a hidden tip bubble anchored just below it. Both views sit in one ConstraintLayout. The
 * search field is inflated from a layout and restyled with a rounded, outlined shape. Its edit
 * text is locked against focus and editing. The two views are positioned only at the end, through
 * a cloned ConstraintSet.
 */
package co.syvelix.view.common.widgets.explore

import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import co.syvelix.R
import co.syvelix.util.setHintResource
import co.syvelix.view.common.theme.Body1

import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.topPadding

/**
 * The init block builds the views during construction, so container, exploreSearchTIL and
 * newFeatureTipsTV are assigned before any caller can read them.
 */
class ShopSearchBarViewUiImpl<T>(ui: AnkoContext<T>) : ShopSearchBarViewUi<T> {

    override lateinit var container: ConstraintLayout
    override lateinit var exploreSearchTIL: TextInputLayout

    override lateinit var newFeatureTipsTV: TextView

    init {
        createView(ui)
    }

    /**
     * Each call builds a new view tree and reassigns the three fields, so calling it again after
     * construction replaces the references this object holds.
     */
    override fun createView(ui: AnkoContext<T>): View = with(ui) {
        constraintLayout {
            container = this
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
            topPadding = dimen(R.dimen.shopDefaultItemSpacing)
            bottomPadding = dip(16)

            // The cast of editText further down requires this layout's edit text to be a
            // TextInputEditText; any other type throws ClassCastException.
            exploreSearchTIL = include<TextInputLayout>(R.layout.til_search_bar) {
                isFocusable = false // remove textInputLayout focus state
                isFocusableInTouchMode = false
                this.setHintResource(R.string.explore_home_search_hint)
                this.background = with(MaterialShapeDrawable.createWithElevationOverlay(context)) {
                    this.shapeAppearanceModel = ShapeAppearanceModel().also {
                        // The radius is 28dp converted to pixels; at density 2.0 it becomes 56px.
                        it.setCornerRadius(28 * context.resources.displayMetrics.density)
                    }

                    this.strokeWidth = context.dimen(R.dimen.searchBorderWidth).toFloat()
                    this.fillColor =
                        AppCompatResources.getColorStateList(context, R.color.search_box_color)
                    this.strokeColor =
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.search_box_border_color
                        )

                    // with returns its last expression, so returning the drawable itself makes it
                    // the field's background.
                    this
                }

                // The !! throws NullPointerException if the vector resource fails to load.
                this.startIconDrawable =
                    VectorDrawableCompat.create(
                        context.resources,
                        R.drawable.ic_explore_search_colorful,
                        context.theme
                    )!!
                this.setStartIconContentDescription(R.string.explore_home_search_hint)
                // Stops the layout from showing the pressed or focused states of its edit text, so
                // only its own state is drawn.
                this.setAddStatesFromChildren(false)

                (editText as TextInputEditText).apply {
                    // Focus, cursor and long-press are all off while clicks stay on, so the field
                    // can be tapped but never edited.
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
                    // This replaces the edit text's default background, including any underline,
                    // with a ripple in the given colour.
                    this.background = RippleDrawable(
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.explore_search_box_ripple
                        ),
                        null,
                        null
                    )
                }
                // The ConstraintSet below keys constraints by view id, so both ids must be set
                // before it clones the layout.
                id = R.id.shopsSearchTIL
            }.lparams(matchConstraint, dimen(R.dimen.searchBarDefaultHeight))
            // The bubble starts hidden (GONE) and is not shown anywhere in this file.
            newFeatureTipsTV = ankoView(Body1::textViewFactory, 0) {
                id = R.id.navigationBarWebViewHintText
                this.visibility = View.GONE

                // dimen returns pixels as an Int, which is multiplied by 2f; a 4px dimen gives an
                // elevation of 8f, so the bubble is drawn above that content.
                elevation = context.dimen(R.dimen.exploreContentfulAreaElevation) * 2.toFloat()
                backgroundResource = R.drawable.bg_arrow_up_text_bubble
                textColor = Color.WHITE
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                val padding = context.dip(16)
                setPadding(padding, padding, padding, padding)
                textResource = R.string.explore_search_bar_tip_text
            }.lparams(dip(260), wrapContent)
            // clone copies the children's current layout params, connect edits the copy, and
            // applyTo writes it back; this must run after both children are added.
            _ConstraintSet().apply {
                clone(this@constraintLayout)
                connect(
                    exploreSearchTIL,
                    HORIZONTAL of parentId margin dip(16),
                    TOPS of parentId
                )
                // The top margin is the bar height minus 7dp. With a 48dp bar, the tip starts 41dp
                // below the bar's top and covers its bottom 7dp.
                connect(
                    newFeatureTipsTV,
                    // move down to overlap text box slightly
                    TOPS of exploreSearchTIL margin (dimen(R.dimen.searchBarDefaultHeight) - dip(
                        7
                    )),
                    STARTS of exploreSearchTIL
                )
                applyTo(this@constraintLayout)
            }
        }
    }
}
