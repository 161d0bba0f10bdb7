/*
 * Anko DSL builders for the product overview screen: a wallet action button with a layered,
 * state-dependent icon followed by a divider, an all-caps dimmed balance caption, and a card view
 * themed to match the hosting activity. Each builder sets its defaults, runs the caller's init
 * block and adds the view to the parent.
 */
package co.syvelix.view.home.overview

import android.content.Context
import android.content.ContextWrapper
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewManager
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.R
import co.syvelix.util.unwrap
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.common.theme.Body2Medium
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.DividerView
import co.syvelix.view.common.widgets.TextAnnotationSpannableFactory
import co.syvelix.view.common.widgets.custom._MaterialCardView
import co.syvelix.view.settings.constraintLayoutParams

import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout._ConstraintLayout

import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.attr
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The divider block runs only after the button has been added, so the divider lands directly after
 * the button among the layout's children.
 */
inline fun _ConstraintLayout.productOverviewWalletButton(
    @StringRes textRes: Int,
    @DrawableRes iconRes: Int,
    initDividerView: _ConstraintLayout.() -> Unit = {
        customView<DividerView> {
            id = View.generateViewId()
            layoutParams = constraintLayoutParams(height = dip(1))
        }
    },
    init: (@AnkoViewDslMarker MaterialButton.() -> Unit) = {}
): MaterialButton {
    val button = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_ProductOverviewWalletAction) {
        setSpannableFactory(TextAnnotationSpannableFactory(this))
        icon = LayerDrawable(
            arrayOf(
                AppCompatResources.getDrawable(context, R.drawable.product_overview_icon_bg)!!,
                StateListDrawable().apply {
                    // StateListDrawable picks the first matching entry, so the locked icon shows
                    // only when the button is neither enabled nor activated; the empty state set
                    // below matches everything else and must stay last.
                    addState(
                        intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_activated),
                        AppCompatResources.getDrawable(context, R.drawable.ic_wallet_locked)!!
                    )
                    addState(
                        intArrayOf(),
                        AppCompatResources.getDrawable(context, iconRes)!!
                    )
                }
            )
        ).apply {
            // Layer 1 is the state-list icon, inset 7dp on every side so it sits inside the
            // background layer.
            setLayerInset(1, dip(7), dip(7), dip(7), dip(7))
        }
        iconTintMode = PorterDuff.Mode.SRC_ATOP
        setText(textRes)
        // The caller's init runs after the defaults, so it can override the text, icon or tint
        // mode set above.
        init(this)
    }
    // Set after init, these params replace any the caller assigned: width fills the constraints
    // and height wraps the content.
    button.layoutParams = ConstraintLayout.LayoutParams(matchConstraint, wrapContent).apply {
        validate()
    }
    initDividerView()
    return button
}

@AnkoViewDslMarker
inline fun ViewManager.productOverviewBalanceDesc(
    @StringRes text: Int,
    init: @AnkoViewDslMarker TextView.() -> Unit
): TextView = ankoView({ ctx: Context -> Body2Medium.textViewFactory(ctx) }, 0) {
    setAllCaps(true)
    alpha = 0.8045977f
    // The text is set after init, so a text assigned inside init is overwritten.
    init()
    setText(text)
}

@AnkoViewDslMarker
inline fun _ConstraintLayout.productOverviewCardView(
    @StyleRes theme: Int = R.style.WidgetOverlay_Zip_CardView_ProductOverview,
    init: @AnkoViewDslMarker _MaterialCardView.() -> Unit
): _MaterialCardView {
    // Throws if the context is neither an AbstractActivity nor a ContextWrapper.
    val activity = context as? AbstractActivity ?: (context as ContextWrapper).unwrap()
    // The light overlay is only applied while the activity uses a light theme
    val themes = intArrayOf(
        R.style.ThemeOverlay_Light.takeIf { activity.attr(R.attr.isLightTheme).data != 0 } ?: 0,
        theme
    )
    // Each non-zero overlay wraps the previous context in order, so the caller's theme is applied
    // last and wins; with a dark activity theme only that theme is applied.
    val themedContext = themes.filter { it != 0 }
        .fold(AnkoInternals.getContext(this)) { ctx: Context, themeRes: Int -> ContextThemeWrapper(ctx, themeRes) }
    val cardView = _MaterialCardView(themedContext)
    // The card is configured before it is added to the parent.
    cardView.init()
    AnkoInternals.addView(this, cardView)
    return cardView
}
