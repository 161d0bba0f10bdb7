/*
 * Builds settings-screen rows (chevron buttons, text buttons, product account buttons, and
 * switches) inside Anko DSL layouts, each styled from a shared settings theme. Every builder
 * creates its widget through ankoView, applies ConstraintLayout params, runs the caller's init
 * block, and then adds a one-dp DividerView to the same parent right after the widget. Callers can
 * swap or suppress that divider through initDividerView, and NoDividerView is the empty choice.
 */
package co.syvelix.view.settings

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.syvelix.R
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.setIconResource
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.DividerView
import co.syvelix.view.common.widgets.custom._Group

import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip

/**
 * Returns [ConstraintLayout.LayoutParams] if [ViewManager] is a [ConstraintLayout] or a [_Group].
 * Otherwise returns a null.
 */
fun ViewManager.constraintLayoutParams(
    width: Int = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
) = when {
    // Both parents get the same params type, so rows can be built directly in a ConstraintLayout
    // or in a _Group. With the defaults, the width is MATCH_CONSTRAINT (0) and the height is
    // WRAP_CONTENT.
    this is ConstraintLayout || this is _Group -> ConstraintLayout.LayoutParams(width, height)
    else -> null
}

/**
 * Pass this as initDividerView to add no divider after a row, for example on the last item of a
 * section.
 */
val NoDividerView: ViewManager.() -> Unit = { }

inline fun ViewManager.rightChevronButton(
    @StringRes text: Int,
    init: MaterialButton.() -> Unit
) = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
    layoutParams = constraintLayoutParams()
    layoutParams = constraintLayoutParams()
    setIconResource(R.drawable.ic_chevron_right)
    iconGravity = MaterialButton.ICON_GRAVITY_END
    this.iconTint = ColorStateList.valueOf(
        ContextCompat.getColor(context, R.color.right_chevron_color)
    )
    // init runs before setText, so the label always comes from the text argument, even if init
    // sets its own text.
    init()
    setText(text)
}.apply {
    // The divider is built in apply, after the button is added, so it comes directly below the
    // button in the parent's child order.
    customView<DividerView> {
        id = View.generateViewId()
        // The width stays at the MATCH_CONSTRAINT default, and the height is one dp converted to
        // pixels.
        layoutParams = constraintLayoutParams(
            height = dip(1)
        )
    }
}

inline fun ViewManager.settingsTextButton(
    @StringRes text: Int,
    initDividerView: ViewManager.() -> Unit = {
        customView<DividerView> {
            id = View.generateViewId()
            layoutParams = constraintLayoutParams(
                height = dip(1)
            )
        }
    },
    init: MaterialButton.() -> Unit = { },
): MaterialButton {
    return ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
        layoutParams = constraintLayoutParams()
        init()
        setText(text)
    }.apply {
        initDividerView()
    }
}

inline fun ViewManager.settingsTextButton(
    text: CharSequence,
    initDividerView: ViewManager.() -> Unit = {
        customView<DividerView> {
            id = View.generateViewId()
            layoutParams = constraintLayoutParams(
                height = dip(1)
            )
        }
    },
    init: MaterialButton.() -> Unit = { },
): MaterialButton {
    return ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
        layoutParams = constraintLayoutParams()
        init()
        this.text = text
    }.apply {
        initDividerView()
    }
}

inline fun ViewManager.accountButtonLayout(
    productType: ProductType,
    initDividerView: ViewManager.() -> Unit,
    init: MaterialButton.() -> Unit,
) = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_Settings) {
    layoutParams = constraintLayoutParams()

    // The logo and chevron are set as compound drawables rather than the MaterialButton icon. The
    // 18 dp padding is the gap between each drawable and the text.
    iconTint = null
    compoundDrawablePadding = dip(18)
    setCompoundDrawablesRelativeWithIntrinsicBounds(
        AppCompatResources.getDrawable(context, R.drawable.ic_logo)!!,
        null,
        AppCompatResources.getDrawable(context, R.drawable.ic_chevron_right)!!,
        null
    )
    gravity = Gravity.CENTER_VERTICAL
    // The row shows only when the stored account list contains this enum's name. Otherwise it is
    // GONE and takes no space.
    visibility = if (UserPreferences.latestVisibleAccounts.contains(productType.name)) {
        View.VISIBLE
    } else {
        View.GONE
    }

    init()
    // setText comes after init, so the product's label always wins over any text set in init.
    setText(productType.settingsLabelRes)
}.apply {
    initDividerView()
}

inline fun ViewManager.settingsSwitch(
    @StringRes text: Int = 0,
    initDividerView: ViewManager.() -> Unit = {
        customView<DividerView> {
            id = View.generateViewId()
            layoutParams = constraintLayoutParams(
                height = dip(1)
            )
        }
    },
    init: SwitchMaterial.() -> Unit = { },
): SwitchMaterial {
    return ankoView(AnkoMaterialComponents.SWITCH_MATERIAL, R.style.WidgetOverlay_Zip_Switch_Settings) {
        layoutParams = constraintLayoutParams()
        // A text of 0 means no resource, and setText is skipped. Because init runs after this, a
        // caller can pass 0 and set text itself.
        text.takeIf { it != 0 }?.run {
            setText(this)
        }
        init()
    }.apply {
        initDividerView()
    }
}
