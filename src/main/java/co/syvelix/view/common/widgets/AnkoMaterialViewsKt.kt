/*
 * Builds Material Components widgets inside Anko's Kotlin layout DSL. Most builders hand a factory
 * from AnkoMaterialComponents, a style resource and an init block to ankoView, which creates the
 * view in a context wrapped with that style, runs init and attaches the view to the receiver.
 * Builders that take several themes do this themselves instead. They fold the non-zero themes into
 * nested ContextThemeWrappers, create the view from the factory, apply init and only then call
 * AnkoInternals.addView. One builder inflates a layout resource rather than using a factory, and
 * the no-argument variants at the end delegate to the lambda variants with an empty block.
 */
package co.syvelix.view.common.widgets

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewManager
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.setIconResource
import co.syvelix.view.common.widgets.custom._MaterialCardView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design._CollapsingToolbarLayout
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Theme 0 makes ankoView use the parent context unwrapped, so the card takes the surrounding
 * theme.
 */
inline fun ViewManager.materialCardView(init: _MaterialCardView.() -> Unit): MaterialCardView {
    return ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, 0, init) as MaterialCardView
}

/**
 * Because this overload has no init parameter, a call with no arguments or with only a theme
 * resolves here; a trailing lambda picks the overload below.
 */
inline fun ViewManager.themedMaterialCardView(@StyleRes theme: Int = 0): MaterialCardView {
    return ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme) {} as MaterialCardView
}

inline fun ViewManager.themedMaterialCardView(@StyleRes theme: Int = 0, init: _MaterialCardView.() -> Unit): MaterialCardView =
        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme, init)

// Non-zero themes are layered on top of the parent context in order
inline fun ViewManager.themedImageWrappingCardView(vararg themes: Int): MaterialCardView = AnkoMaterialComponents.MATERIAL_CARD_VIEW.invoke(
        themes.filterNot { it == 0 }.fold(AnkoInternals.getContext(this)) { c: Context, theme: Int -> ContextThemeWrapper(c, theme) }
).also { AnkoInternals.addView(this, it) }

/**
 * The fold makes each later theme wrap the earlier ones. For example, themes [A, 0, B] become [A,
 * B] and then ContextThemeWrapper(ContextThemeWrapper(parent, A), B), so B overrides A on any
 * attribute both set. An empty array leaves the parent context as is. Here init runs on the card
 * before it is added to the parent. The vararg form above runs no init.
 */
inline fun ViewManager.themedImageWrappingCardView(themes: IntArray, init: _MaterialCardView.()-> Unit): MaterialCardView = AnkoMaterialComponents.MATERIAL_CARD_VIEW.invoke(
        themes.filterNot { it == 0 }.fold(AnkoInternals.getContext(this)) { c: Context, theme: Int -> ContextThemeWrapper(c, theme) }
).apply(init).also { AnkoInternals.addView(this, it) }

/**
 * These mirror the ViewManager builders for Context and Activity receivers and go through Anko's
 * ankoView overloads for those receiver types.
 */
inline fun Context.materialCardView(init: _MaterialCardView.() -> Unit): MaterialCardView {
    return ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, 0, init) as MaterialCardView
}

inline fun Context.themedMaterialCardView(@StyleRes theme: Int = 0): MaterialCardView {
    return ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme) {} as MaterialCardView
}

inline fun Context.themedMaterialCardView(@StyleRes theme: Int = 0, init: _MaterialCardView.() -> Unit): MaterialCardView =
        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme, init)

inline fun Activity.materialCardView(init: _MaterialCardView.() -> Unit): MaterialCardView {
    return ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, 0, init) as MaterialCardView
}

inline fun Activity.themedMaterialCardView(@StyleRes theme: Int = 0): MaterialCardView {
    return ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme) {} as MaterialCardView
}

inline fun Activity.themedMaterialCardView(@StyleRes theme: Int = 0, init: _MaterialCardView.() -> Unit): MaterialCardView =
        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme, init)

/**
 * The style resource is required here rather than defaulting to 0. A plain MaterialButton builder
 * therefore always names the style it wraps the context with.
 */
inline fun ViewManager.themedMaterialButton(
    @StyleRes theme: Int,
    init: MaterialButton.() -> Unit = {}
): MaterialButton {
    return ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme, init) as MaterialButton
}

/**
 * The text is set before init runs, so init can still replace it or change anything else on the
 * button.
 */
inline fun ViewManager.themedMaterialButton(
        text: CharSequence,
        @StyleRes theme: Int,
        init: MaterialButton.() -> Unit = {}
): MaterialButton {
    return ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme) {
        setText(text)
        init()
    } as MaterialButton
}

/**
 * This matches the CharSequence overload, but the text comes from a string resource that the
 * button's own context resolves.
 */
inline fun ViewManager.themedMaterialButton(
        @StringRes textRes: Int,
        @StyleRes theme: Int,
        init: MaterialButton.() -> Unit = {}
): MaterialButton {
    return ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme) {
        setText(textRes)
        init()
    } as MaterialButton
}

// If the first entry is a string resource it is used as the button text and the rest as themes
inline fun ViewManager.multiThemedMaterialButton(
        textRes_themes: IntArray,
        init: MaterialButton.() -> Unit = {}
): MaterialButton {
    // The first entry is classified by its resource type through the application context's
    // resources. Only a "string" type takes the text branch. Any other first entry leaves the
    // whole array to be treated as themes.
    return textRes_themes.firstOrNull()?.takeIf {
            ZipApp.context.resources.getResourceTypeName(it) == "string"
    }?.let { textRes ->
        val filtered = textRes_themes.sliceArray(1..textRes_themes.lastIndex)
        AnkoMaterialComponents.MATERIAL_BUTTON.invoke(
                filtered.filterNot { it == 0 }.fold(AnkoInternals.getContext(this)) { c: Context, theme: Int -> ContextThemeWrapper(c, theme) }
        ).apply {
            // The string is looked up through the themed context of the new button. As in the
            // other builders, the text is set before init so that init can override it.
            setText(context.getString(textRes))
            init()
        }.also { AnkoInternals.addView(this, it) }
    } ?: kotlin.run {
        // In this branch every non-zero entry is a theme, layered in array order. An empty array
        // reaches this branch because firstOrNull returns null, and it yields a button in the
        // parent context.
        AnkoMaterialComponents.MATERIAL_BUTTON.invoke(
                textRes_themes.filterNot { it == 0 }.fold(AnkoInternals.getContext(this)) { c: Context, theme: Int -> ContextThemeWrapper(c, theme) }
        ).apply(init).also { AnkoInternals.addView(this, it) }
    }
}

/**
 * The overlay style makes a MaterialButton serve as an icon-only button. init is crossinline
 * because it is called from inside the lambda passed to ankoView.
 */
inline fun ViewManager.fakeMaterialImageButton(
        @DrawableRes icon: Int,
        crossinline init: MaterialButton.() -> Unit
): MaterialButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton) {
    // init runs first and the icon is set after it, so the icon parameter wins over any icon that
    // init sets.
    init()
    setIconResource(icon)
} as MaterialButton

inline fun ViewManager.extendedFloatingActionButton(
        init: ExtendedFloatingActionButton.() -> Unit
): ExtendedFloatingActionButton {
    return ankoView(AnkoMaterialComponents.EXTENDED_FLOATING_ACTION_BUTTON, 0, init) as ExtendedFloatingActionButton
}

/**
 * The extra block calls init before setText, so the text resource given here replaces any text
 * that init sets. The text is a resource id resolved by setText(Int).
 */
inline fun ViewManager.extendedFloatingActionButton(
        text: Int,
        init: ExtendedFloatingActionButton.() -> Unit
) = extendedFloatingActionButton {
    init()
    setText(text)
}

inline fun ViewManager.extendedFloatingActionButton(
        @StyleRes theme: Int,
        text: Int,
        init: ExtendedFloatingActionButton.() -> Unit
): ExtendedFloatingActionButton = ankoView(AnkoMaterialComponents.EXTENDED_FLOATING_ACTION_BUTTON, theme) {
    init()
    setText(text)
}

/**
 * Built in the parent context without a theme, unlike the themed overloads that follow.
 */
inline fun ViewManager.textInputEditText(
        init: TextInputEditText.() -> Unit
): TextInputEditText  {
    return ankoView(AnkoMaterialComponents.TEXT_INPUT_EDIT_TEXT, 0, init) as TextInputEditText
}

inline fun ViewManager.themedTextInputEditText(@StyleRes theme: Int = 0) = ankoView(
        AnkoMaterialComponents.TEXT_INPUT_EDIT_TEXT, theme) {} as TextInputEditText

inline fun ViewManager.themedTextInputEditText(
        @StyleRes theme: Int = 0,
        init: TextInputEditText.() -> Unit
): TextInputEditText = ankoView(AnkoMaterialComponents.TEXT_INPUT_EDIT_TEXT, theme, init) as TextInputEditText

/**
 * These collapsing toolbar builders still work but are marked deprecated toward MotionLayout. They
 * use Anko's _CollapsingToolbarLayout receiver, so children added in init can get that layout's
 * layout params.
 */
@Deprecated("replace with MotionLayout")
inline fun ViewManager.collapsingToolbarLayout(
    init: _CollapsingToolbarLayout.() -> Unit
): CollapsingToolbarLayout {
    return ankoView(AnkoMaterialComponents.COLLAPSING_TOOLBAR_LAYOUT, 0, init) as CollapsingToolbarLayout
}

@Deprecated("replace with MotionLayout")
inline fun ViewManager.themedCollapsingToolbarLayout(@StyleRes theme: Int = 0) = ankoView(
    AnkoMaterialComponents.COLLAPSING_TOOLBAR_LAYOUT, theme) {} as CollapsingToolbarLayout

@Deprecated("replace with MotionLayout")
inline fun ViewManager.themedCollapsingToolbarLayout(
    @StyleRes theme: Int = 0,
    init: _CollapsingToolbarLayout.() -> Unit
): CollapsingToolbarLayout = ankoView(AnkoMaterialComponents.COLLAPSING_TOOLBAR_LAYOUT, theme, init) as CollapsingToolbarLayout

@Deprecated("replace with MotionLayout")
inline fun Context.collapsingToolbarLayout(
    init: _CollapsingToolbarLayout.() -> Unit
): CollapsingToolbarLayout {
    return ankoView(AnkoMaterialComponents.COLLAPSING_TOOLBAR_LAYOUT, 0, init) as CollapsingToolbarLayout
}

@Deprecated("replace with MotionLayout")
inline fun Context.themedCollapsingToolbarLayout(@StyleRes theme: Int = 0) = ankoView(
    AnkoMaterialComponents.COLLAPSING_TOOLBAR_LAYOUT, theme) {} as CollapsingToolbarLayout

@Deprecated("replace with MotionLayout")
inline fun Context.themedCollapsingToolbarLayout(
    @StyleRes theme: Int = 0,
    init: _CollapsingToolbarLayout.() -> Unit
): CollapsingToolbarLayout = ankoView(AnkoMaterialComponents.COLLAPSING_TOOLBAR_LAYOUT, theme, init) as CollapsingToolbarLayout

@Deprecated("replace with MotionLayout")
inline fun Activity.collapsingToolbarLayout(
    init: _CollapsingToolbarLayout.() -> Unit
): CollapsingToolbarLayout {
    return ankoView(AnkoMaterialComponents.COLLAPSING_TOOLBAR_LAYOUT, 0, init) as CollapsingToolbarLayout
}

@Deprecated("replace with MotionLayout")
inline fun Activity.themedCollapsingToolbarLayout(@StyleRes theme: Int = 0) = ankoView(
    AnkoMaterialComponents.COLLAPSING_TOOLBAR_LAYOUT, theme) {} as CollapsingToolbarLayout

@Deprecated("replace with MotionLayout")
inline fun Activity.themedCollapsingToolbarLayout(
    @StyleRes theme: Int = 0,
    init: _CollapsingToolbarLayout.() -> Unit
): CollapsingToolbarLayout = ankoView(AnkoMaterialComponents.COLLAPSING_TOOLBAR_LAYOUT, theme, init) as CollapsingToolbarLayout

/**
 * Unlike the factory-based builders, this one inflates a layout resource, so the look and child
 * views of the field come from that XML.
 */
inline fun ViewManager.textInputOutlinedBox(
        noinline init: TextInputLayout.() -> Unit = {}
) : TextInputLayout {
    // Theme 0 leaves the context unwrapped. The inflate call passes a null parent, so the XML
    // root's layout_ attributes are not applied and layout params must come from the caller after
    // attaching.
    val v = (AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        .inflate(R.layout.til_login_outlined_box, null) as TextInputLayout

    // init runs on the inflated layout before it is added to the receiver, matching the order
    // ankoView uses.
    return v.apply { init() }.also { AnkoInternals.addView(this, it) }
}

inline fun ViewManager.switchMaterial(
        init: SwitchMaterial.() -> Unit
) = ankoView(AnkoMaterialComponents.SWITCH_MATERIAL, 0, init) as SwitchMaterial

inline fun ViewManager.themedSwitchMaterial(@StyleRes theme: Int = 0) = ankoView(
        AnkoMaterialComponents.SWITCH_MATERIAL, theme) {} as SwitchMaterial

inline fun ViewManager.themedSwitchMaterial(@StyleRes theme: Int = 0, init: SwitchMaterial.() -> Unit) = ankoView(
        AnkoMaterialComponents.SWITCH_MATERIAL, theme, init) as SwitchMaterial

inline fun ViewManager.chip(init: Chip.() -> Unit) = ankoView(
    AnkoMaterialComponents.CHIP, 0, init) as Chip

inline fun ViewManager.themedChip(@StyleRes theme: Int = 0) = ankoView(
    AnkoMaterialComponents.CHIP, theme) {} as Chip

inline fun ViewManager.themedChip(@StyleRes theme: Int = 0, init: Chip.() -> Unit) = ankoView(
    AnkoMaterialComponents.CHIP, theme, init) as Chip

/**
 * The toolbar always gets this overlay style. themedMaterialToolbar below applies the same overlay
 * first and then the extra themes. For themes [X] it builds
 * ContextThemeWrapper(ContextThemeWrapper(parent, overlay), X), so X wins on any shared attribute.
 * Passing toolbarStyle = 0 drops the overlay entirely.
 */
inline fun ViewManager.materialToolbar(init: MaterialToolbar.() -> Unit) = ankoView(
        AnkoMaterialComponents.MATERIAL_TOOLBAR, R.style.WidgetOverlay_Zip_Toolbar, init) as MaterialToolbar

// The toolbar style is applied first, followed by the extra non-zero themes
inline fun ViewManager.themedMaterialToolbar(
        @StyleRes themes: IntArray,
        @StyleRes toolbarStyle: Int = R.style.WidgetOverlay_Zip_Toolbar,
        noinline init: MaterialToolbar.() -> Unit = {}
) = AnkoMaterialComponents.MATERIAL_TOOLBAR.invoke(
        intArrayOf(toolbarStyle, *themes).filterNot { it == 0 }
            .fold(AnkoInternals.getContext(this)) { c: Context, theme: Int -> ContextThemeWrapper(c, theme) }
).apply(init).also { AnkoInternals.addView(this, it) }

/**
 * The no-argument shortcuts from here on forward to the lambda overloads with an empty block. Each
 * call therefore still goes through ankoView and is attached to the receiver.
 */
fun ViewManager.materialCardView() = materialCardView {}

/**
 * This uses a fixed overlay style for the card, and the themedImageWrappingCardView builders let
 * extra themes be layered in addition.
 */
fun ViewManager.imageWrappingCardView(): MaterialCardView = ankoView(
        AnkoMaterialComponents.MATERIAL_CARD_VIEW, R.style.WidgetOverlay_Zip_CardView_ImageWrapping) {}

fun ViewManager.imageWrappingCardView(init: _MaterialCardView.()-> Unit): MaterialCardView = ankoView(
        AnkoMaterialComponents.MATERIAL_CARD_VIEW, R.style.WidgetOverlay_Zip_CardView_ImageWrapping, init)

/**
 * This resolves to the Context lambda overload, not the ViewManager one, because the receiver type
 * picks the overload.
 */
fun Context.materialCardView() = materialCardView {}

fun Activity.materialCardView() = materialCardView {}

fun ViewManager.extendedFloatingActionButton() = extendedFloatingActionButton {}

fun ViewManager.textInputEditText() = textInputEditText {}

@Deprecated("replace with MotionLayout")
fun ViewManager.collapsingToolbarLayout() = collapsingToolbarLayout {}

@Deprecated("replace with MotionLayout")
fun Context.collapsingToolbarLayout() = collapsingToolbarLayout {}

@Deprecated("replace with MotionLayout")
fun Activity.collapsingToolbarLayout() = collapsingToolbarLayout {}

fun ViewManager.switchMaterial() = switchMaterial {}

fun ViewManager.chip() = chip {}

fun ViewManager.materialToolbar() = materialToolbar {}
