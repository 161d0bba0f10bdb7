/*
 * Builds styled Material buttons and switches for the Tap and Zip screens through Anko view
 * helpers, and offers list queries that find Zip Pay and Zip Money accounts, cards and product
 * types. The overview button either stacks a background drawable under a state-dependent icon or
 * uses a plain start-side drawable, may then add the same outline and fill that
 * tapAndZipButtonStyle sets, and runs the caller's init block last.
 */
package co.syvelix.view.tapandzip

import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewManager

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import co.syvelix.R
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.VirtualCard
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.TextAnnotationSpannableFactory
import co.syvelix.view.settings.constraintLayoutParams

import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial

import cz.alrenex.ankoconstraintlayout._ConstraintLayout

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip

/**
 * One exception instance is created here, and the getter below returns this same object on every
 * read.
 */
private val ZipMoneyNotsupportedForTapAndZip = IllegalStateException("Zip Money is not eligible for Tap And Zip")

val zipMoneyNotsupportedForTapAndZip: IllegalStateException
    get() = ZipMoneyNotsupportedForTapAndZip

/**
 * Returns the same button it styled, so the call can be chained.
 */
fun MaterialButton.tapAndZipButtonStyle(): MaterialButton {
    this.apply {
        cornerRadius = dip(5)
        strokeColor = AppCompatResources.getColorStateList(context, R.color.zipLightGrey4)
        backgroundColor = ContextCompat.getColor(context, R.color.zipLightGrey5)
        strokeWidth = dip(1)
    }
    return this
}

inline fun _ConstraintLayout.tapAndZipOverviewButton(
    @StringRes textRes: Int,
    @DrawableRes iconRes: Int,
    renderBackground: Boolean = false,
    rawIcon: Boolean = false,
    init: MaterialButton.() -> Unit = {}
): MaterialButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_TapAndZipButton) {
    setSpannableFactory(TextAnnotationSpannableFactory(this))
    if (!rawIcon) {
        // Layer 0 is the background drawable and layer 1 a state list that swaps in the lock icon.
        icon = LayerDrawable(
            arrayOf(
                AppCompatResources.getDrawable(context, R.drawable.tap_and_zip_overview_icon_bg)!!,
                StateListDrawable().apply {
                    // Lock icon while the button is neither enabled nor activated
                    addState(
                        intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_activated),
                        AppCompatResources.getDrawable(context, R.drawable.ic_wallet_locked)!!
                    )
                    // An empty state set matches every state, so it must come after the locked
                    // entry; the state list uses the first entry that matches, and adding this one
                    // first would hide the lock icon.
                    addState(intArrayOf(), AppCompatResources.getDrawable(context, iconRes)!!)
                }
            )
        ).apply {
            // Only layer 1 is inset, by 9 dp on each side, so the background stays visible around
            // the icon.
            setLayerInset(1, dip(9), dip(9), dip(9), dip(9))
        }
        cornerRadius = dip(5)
        // SRC_ATOP limits the tint to the icon's opaque pixels.
        iconTintMode = PorterDuff.Mode.SRC_ATOP
        setText(textRes)
    } else {
        // With a raw icon the drawable sits at the start side, which follows right-to-left
        // layouts, and long text is cut off with an ellipsis at the end.
        compoundDrawablePadding = dip(16)
        setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
        gravity = Gravity.CENTER_VERTICAL
        setText(textRes)
        ellipsize = TextUtils.TruncateAt.END
    }
    if (renderBackground) {
        this.apply {
            cornerRadius = dip(5)
            strokeColor = AppCompatResources.getColorStateList(context, R.color.zipLightGrey4)
            backgroundColor = ContextCompat.getColor(context, R.color.zipLightGrey5)
            strokeWidth = dip(1)
        }
    }
    // Runs after all defaults, so anything set in init overrides them; the button then spans the
    // match constraint width.
    init()
}.lparams(matchConstraint, wrapContent)

inline fun ViewManager.tapAndZipSettingsSwitch(
    @StringRes text: Int = 0,
    @DrawableRes iconRes: Int,
    init: SwitchMaterial.() -> Unit = {}
): SwitchMaterial = ankoView(AnkoMaterialComponents.SWITCH_MATERIAL, R.style.WidgetOverlay_Zip_Switch_TapAndZip) {
    setSpannableFactory(TextAnnotationSpannableFactory(this))
    layoutParams = constraintLayoutParams()
    // A value of 0 means no text resource, so the switch keeps any text from its style or init.
    if (text != 0) {
        setText(text)
    }
    compoundDrawablePadding = dip(16)
    setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
    gravity = Gravity.CENTER_VERTICAL
    init()
}

val List<Account>.hasZipMoneyAccount get() = any { it.productType == ProductType.ZIP_MONEY }
val List<Account>.hasZipPayAccount get() = any { it.productType == ProductType.ZIP_PAY }
/**
 * Returns the first matching card in list order, or null when none matches.
 */
val List<VirtualCard>.zipPayCardOrNull get() = firstOrNull { it.product == ProductType.ZIP_PAY }
val List<Account>.zipPayAccountOrNull get() = firstOrNull { it.productType == ProductType.ZIP_PAY }

/**
 * True only when ZIP_MONEY appears and ZIP_PAY does not; for example, [ZIP_MONEY, ZIP_PAY] gives
 * false, and an empty list gives false.
 */
val List<out ProductType>.hasZipMoneyProductOnly
    get() = any { it == ProductType.ZIP_MONEY } && !any { it == ProductType.ZIP_PAY }

val List<Account>.hasZipMoneyAccountOnly
    get() = any { it.productType == ProductType.ZIP_MONEY } && !any { it.productType == ProductType.ZIP_PAY }
