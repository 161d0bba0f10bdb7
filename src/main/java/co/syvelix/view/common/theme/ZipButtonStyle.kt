/*
 * Builds themed MaterialButton instances inside Anko layout blocks and attaches them to the
 * receiving ViewManager. Each simple builder gives Anko's ankoView a factory from
 * AnkoMaterialComponents and one fixed style overlay. ankoView then creates the button in that
 * themed context, runs the init block and adds the view. The themed builders do these steps by
 * hand so they can stack several style overlays, wrapping the parent context once per style in the
 * order given. The simple builders apply text arguments after init, while the themed ones set the
 * label before init.
 */
package co.syvelix.view.common.theme

import android.content.Context
import android.view.ViewManager
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Uses the filled style overlay; init runs on the new button before ankoView adds it to the
 * parent.
 */
inline fun ViewManager.filledButton(init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Filled,
            init = init
    )
}

/**
 * The Int goes to setText as a string resource id; since setText runs after init, it replaces any
 * text init sets.
 */
inline fun ViewManager.filledButton(text: Int, init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Filled,
            init = {
                init()
                setText(text)
            })
}

/**
 * Takes literal text instead of a resource id, and that text also wins over any text set in init.
 */
inline fun ViewManager.filledButton(text: CharSequence, init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Filled,
            init = {
                init()
                setText(text)
            })
}

/**
 * Has the same three overload shapes as filledButton, but uses the primary variant of the filled
 * overlay.
 */
inline fun ViewManager.primaryButton(init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Filled_Primary,
            init = init
    )
}

inline fun ViewManager.primaryButton(text: Int, init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Filled_Primary,
            init = {
                init()
                setText(text)
            })
}

inline fun ViewManager.primaryButton(text: CharSequence, init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Filled_Primary,
            init = {
                init()
                setText(text)
            })
}

/**
 * Uses the unelevated overlay; its text overloads below also call setText after init.
 */
inline fun ViewManager.unelevatedButton(init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Unelevated,
            init = init
    )
}

inline fun ViewManager.unelevatedButton(text: Int, init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Unelevated,
            init = {
                init()
                setText(text)
            })
}

inline fun ViewManager.unelevatedButton(text: CharSequence, init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Unelevated,
            init = {
                init()
                setText(text)
            })
}

/**
 * Uses the outlined overlay; themedOutlinedButton below reuses this style as its base layer.
 */
inline fun ViewManager.outlinedButton(init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Outlined,
            init = init
    )
}

inline fun ViewManager.outlinedButton(text: Int, init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Outlined,
            init = {
                init()
                setText(text)
            })
}

inline fun ViewManager.outlinedButton(text: CharSequence, init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Outlined,
            init = {
                init()
                setText(text)
            })
}

// The first value becomes the button text when it is a string resource; the other non-zero values are applied as themes.
inline fun ViewManager.themedOutlinedButton(@StringRes @StyleRes vararg textRes_themes: Int, init: MaterialButton.() -> Unit = {}): MaterialButton {
    // Needs at least one value, because first() throws on an empty array. The base outlined style
    // goes second, so (R.string.ok, R.style.A) becomes [ok, outlined, A] and (R.style.A,
    // R.style.B) becomes [A, outlined, B].
    val themes = intArrayOf(
            textRes_themes.first(),
            R.style.WidgetOverlay_Zip_Button_Outlined,
            *(if (textRes_themes.isNotEmpty()) textRes_themes.takeLast(textRes_themes.size - 1).toIntArray() else textRes_themes)
    )
    // The first value must be an existing resource id, because its type name is looked up through
    // the application context; only the "string" type makes it the label.
    val stringRes = themes.firstOrNull()
                          ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
    return if (stringRes != null) {
        // Starts from the ViewManager's context and wraps it once per style, so each later overlay
        // sits on top of the ones before it.
        var wrappedCtx: Context = AnkoInternals.getContext(this)
        // Skips index 0, the string id, so it is never applied as a theme; zero entries are
        // dropped too.
        themes.sliceArray(1..themes.lastIndex)
              .filter { it != 0 }
              .forEach {
                  wrappedCtx = ContextThemeWrapper(wrappedCtx, it)
              }
        // Created from the innermost wrapper, so every stacked overlay reaches the button's
        // attributes.
        val button = AnkoMaterialComponents.MATERIAL_BUTTON.invoke(wrappedCtx)
        // The label is resolved through the themed context and set before init, so init can still
        // replace it.
        button.text = button.context.getString(stringRes)
        button.init()
        // Attached only after init, the same order ankoView uses in the simple builders.
        AnkoInternals.addView(this, button)
        button
    } else {
        var wrappedCtx: Context = AnkoInternals.getContext(this)
        // Here the first value is a style, so it is applied first, below the outlined base. For
        // [A, outlined, B], the outlined style overrides A's attributes and B overrides both.
        themes.filter { it != 0 }
              .forEach {
                  wrappedCtx = ContextThemeWrapper(wrappedCtx, it)
              }
        val button = AnkoMaterialComponents.MATERIAL_BUTTON.invoke(wrappedCtx)
        button.init()
        AnkoInternals.addView(this, button)
        button
    }
}

/**
 * Uses the text overlay; the themed text builders below use this style or its small variant as
 * their base.
 */
inline fun ViewManager.textButton(init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Text,
            init = init
    )
}

/**
 * As in the other Int overloads, the string resource is set after init and wins over it.
 */
inline fun ViewManager.textButton(text: Int, init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Text,
            init = {
                init()
                setText(text)
            })
}

inline fun ViewManager.textButton(text: CharSequence, init: MaterialButton.() -> Unit = {}): MaterialButton {
    return ankoView({ ctx -> AnkoMaterialComponents.MATERIAL_BUTTON.invoke(ctx) },
            theme = R.style.WidgetOverlay_Zip_Button_Text,
            init = {
                init()
                setText(text)
            })
}

inline fun ViewManager.themedTextButton(@StringRes @StyleRes vararg textRes_themes: Int, init: MaterialButton.() -> Unit = {}): MaterialButton {
    // Layers the same way as themedOutlinedButton but with the text style as base: (R.string.ok)
    // gives [ok, text], so the button gets only the text overlay and the label.
    val themes = intArrayOf(
            textRes_themes.first(),
            R.style.WidgetOverlay_Zip_Button_Text,
            *(if (textRes_themes.isNotEmpty()) textRes_themes.takeLast(textRes_themes.size - 1).toIntArray() else textRes_themes)
    )
    // The type lookup runs on every call, so passing a style first takes the branch without a
    // label.
    val stringRes = themes.firstOrNull()
                          ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
    return if (stringRes != null) {
        var wrappedCtx: Context = AnkoInternals.getContext(this)
        themes.sliceArray(1..themes.lastIndex)
              .filter { it != 0 }
              .forEach {
                  // Each wrapper takes the previous one as its base, so the last style given has
                  // the final say.
                  wrappedCtx = ContextThemeWrapper(wrappedCtx, it)
              }
        val button = AnkoMaterialComponents.MATERIAL_BUTTON.invoke(wrappedCtx)
        button.text = button.context.getString(stringRes)
        button.init()
        AnkoInternals.addView(this, button)
        button
    } else {
        var wrappedCtx: Context = AnkoInternals.getContext(this)
        // With no string first, every non-zero value, including the first, is layered in array
        // order.
        themes.filter { it != 0 }
              .forEach {
                  wrappedCtx = ContextThemeWrapper(wrappedCtx, it)
              }
        val button = AnkoMaterialComponents.MATERIAL_BUTTON.invoke(wrappedCtx)
        button.init()
        AnkoInternals.addView(this, button)
        button
    }
}

/**
 * Follows the same flow as themedTextButton, with the small text style as the base overlay.
 */
inline fun ViewManager.themedSmallTextButton(@StringRes @StyleRes vararg textRes_themes: Int, init: MaterialButton.() -> Unit = {}): MaterialButton {
    // For (R.string.ok, R.style.A) this yields [ok, small text, A]; zero entries are accepted here
    // and skipped when layering.
    val themes = intArrayOf(
            textRes_themes.first(),
            R.style.WidgetOverlay_Zip_Button_Text_Small,
            *(if (textRes_themes.isNotEmpty()) textRes_themes.takeLast(textRes_themes.size - 1).toIntArray() else textRes_themes)
    )
    val stringRes = themes.firstOrNull()
                          ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
    return if (stringRes != null) {
        var wrappedCtx: Context = AnkoInternals.getContext(this)
        themes.sliceArray(1..themes.lastIndex)
              .filter { it != 0 }
              .forEach {
                  wrappedCtx = ContextThemeWrapper(wrappedCtx, it)
              }
        val button = AnkoMaterialComponents.MATERIAL_BUTTON.invoke(wrappedCtx)
        // The label comes from the innermost themed context; init runs afterwards and may change
        // it.
        button.text = button.context.getString(stringRes)
        button.init()
        AnkoInternals.addView(this, button)
        button
    } else {
        var wrappedCtx: Context = AnkoInternals.getContext(this)
        themes.filter { it != 0 }
              .forEach {
                  wrappedCtx = ContextThemeWrapper(wrappedCtx, it)
              }
        val button = AnkoMaterialComponents.MATERIAL_BUTTON.invoke(wrappedCtx)
        // init runs on the unlabeled button before it is added to the parent.
        button.init()
        AnkoInternals.addView(this, button)
        button
    }
}
