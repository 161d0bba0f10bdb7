/*
 * Defines the sealed text style type and the Anko builder functions that create styled TextViews
 * inside layout DSL blocks. Each builder passes ankoView a factory that calls a style object's
 * textViewFactory. That method optionally wraps the context in the style's theme overlay, creates
 * an AppCompatTextView, installs the annotation spannable factory and then assigns the style
 * through the write-only style property. The assignment applies the text appearance and the line
 * height dimension, and it sets a 0.75 auto-size minimum when auto-sizing is already on. Builders
 * that take a text argument run the caller's init block first and set the text afterwards, so the
 * argument replaces any text set inside init.
 */
package co.syvelix.view.common.theme

import android.content.Context
import android.view.ViewManager
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

import co.syvelix.util.setAutoSizeMinPercent
import co.syvelix.util.setHTML
import co.syvelix.util.setLineHeightDimen
import co.syvelix.view.common.widgets.TextAnnotationSpannableFactory

import org.jetbrains.anko.custom.ankoView

/**
 * Sealed base for the style singletons; each one holds a line-height dimension id, a text
 * appearance id and a theme overlay id, where a themeRes of 0 means no overlay. The properties are
 * open, and textViewFactory and the style setter read them through their getters, so an override
 * changes what both of them apply.
 */
sealed class TextStyle(
    open val lineHeightRes: Int,
    open val textAppearanceRes: Int,
    open val themeRes: Int = 0,
) {
    /**
     * Called from the factory lambda that each builder gives to ankoView, so ctx may already be
     * wrapped in the builder's theme argument; a style overlay applied here is stacked on top of
     * that theme.
     */
    open fun textViewFactory(ctx: Context): TextView {
        // With the default themeRes of 0 the caller's context is used unchanged;
        // FullAlphaTextStyle subclasses such as Subheading1 pass a non-zero id, so attributes
        // resolved while the view is built see the overlay values first.
        val context = if (themeRes != 0) ContextThemeWrapper(ctx, themeRes) else ctx
        // AppCompatTextView is created from the possibly wrapped context, so the view's context
        // property later returns that wrapper, and the HTML builders resolve their strings through
        // it.
        return AppCompatTextView(context).apply {
            // Installed before any text is set, so every text that the builders assign later
            // reaches a view that already has this spannable factory.
            setSpannableFactory(TextAnnotationSpannableFactory(this))
            // The qualified this is the style object, not the view; assigning it runs the style
            // setter below on the new view, while init and setText run afterwards inside ankoView.
            style = this@TextStyle
        }
    }
}

// Write-only: applies the text appearance, line height and, for auto-sized views, a minimum size.
var TextView.style: co.syvelix.view.common.theme.TextStyle
    get() = throw UnsupportedOperationException()
    set(value) {
        // The appearance is applied first, the line height from the dimen resource comes next, and
        // the auto-size check runs last against the view as it stands at that point.
        TextViewCompat.setTextAppearance(this, value.textAppearanceRes)
        setLineHeightDimen(value.lineHeightRes)
        // Only views that already have an auto-size type other than none get a minimum; from
        // textViewFactory this sees the type the view was constructed with, so a view that enables
        // auto-sizing later gets the minimum only if the style is assigned again.
        if (TextViewCompat.getAutoSizeTextType(this) != TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE) {
            // Every style uses the same fixed 0.75f factor; nothing in TextStyle lets a style
            // supply its own value.
            setAutoSizeMinPercent(0.75f)
        }
    }

/**
 * Builder without text: the theme of 0 means ankoView adds no wrapping of its own, and init runs
 * on the new view before ankoView adds it to this ViewManager.
 */
inline fun ViewManager.title1(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title1.textViewFactory(it) }, 0, init)
}
/**
 * Int overload takes a string resource id. The view is built under the optional theme, init runs,
 * and then setText resolves the id, so any text set inside init is overwritten; an unknown id
 * throws Resources.NotFoundException.
 */
inline fun ViewManager.title1(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    // The text is set after init, so init cannot read the final text; code that reads it has to
    // run after the builder returns.
    return ankoView({ Title1.textViewFactory(it) }, theme) { init(); setText(text) }
}
/**
 * CharSequence overload uses the same order as the Int overload, but it sets the given text
 * directly, with no resource lookup.
 */
inline fun ViewManager.title1(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title1.textViewFactory(it) }, theme) { init(); setText(text) }
}


/**
 * Bold counterparts of the title1 builders; they differ only in building through the Title1Bold
 * style object.
 */
inline fun ViewManager.title1_b(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title1Bold.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.title1_b(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title1Bold.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.title1_b(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title1Bold.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Title2 builders, with the same three overloads and the same init-then-text order as title1.
 */
inline fun ViewManager.title2(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title2.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.title2(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title2.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.title2(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title2.textViewFactory(it) }, theme) { init(); setText(text) }
}


/**
 * Bold Title2 builders, which build through the Title2Bold style object.
 */
inline fun ViewManager.title2_b(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title2Bold.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.title2_b(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title2Bold.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.title2_b(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title2Bold.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Title3 builders; the same overload set, with the style coming from the Title3 object.
 */
inline fun ViewManager.title3(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title3.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.title3(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title3.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.title3(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title3.textViewFactory(it) }, theme) { init(); setText(text) }
}


/**
 * Bold Title3 builders, which build through the Title3Bold style object.
 */
inline fun ViewManager.title3_b(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title3Bold.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.title3_b(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title3Bold.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.title3_b(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title3Bold.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Title4 builders; the same overload set, with the style coming from the Title4 object.
 */
inline fun ViewManager.title4(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title4.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.title4(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title4.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.title4(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title4.textViewFactory(it) }, theme) { init(); setText(text) }
}


/**
 * Bold Title4 builders, which build through the Title4Bold style object.
 */
inline fun ViewManager.title4_b(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title4Bold.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.title4_b(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title4Bold.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.title4_b(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title4Bold.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Title5 builders; the same overload set, with the style coming from the Title5 object.
 */
inline fun ViewManager.title5(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title5.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.title5(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title5.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.title5(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title5.textViewFactory(it) }, theme) { init(); setText(text) }
}


/**
 * Bold Title5 builders, which build through the Title5Bold style object.
 */
inline fun ViewManager.title5_b(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title5Bold.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.title5_b(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title5Bold.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.title5_b(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Title5Bold.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Headline builders that use the Headline object, with the headline line height and the Headline
 * appearance.
 */
inline fun ViewManager.headline(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Headline.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.headline(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Headline.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.headline(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Headline.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Bold headline builders; HeadlineBold shares the headline line height and uses the bold
 * appearance.
 */
inline fun ViewManager.headline_b(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ HeadlineBold.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.headline_b(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ HeadlineBold.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.headline_b(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ HeadlineBold.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Regular headline builders that use HeadlineRegular, the same style that headlineRegularHTML
 * uses.
 */
inline fun ViewManager.headline_r(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ HeadlineRegular.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.headline_r(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ HeadlineRegular.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.headline_r(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ HeadlineRegular.textViewFactory(it) }, theme) { init(); setText(text) }
}


/**
 * Subheading1 is a FullAlphaTextStyle, so with a non-zero theme argument its full-alpha overlay
 * wraps a context that ankoView has already themed, and the overlay's values take precedence.
 */
inline fun ViewManager.subheading1(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Subheading1.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.subheading1(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Subheading1.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.subheading1(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Subheading1.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Body1 builders; the line height comes from body1LineHeight, the dimen that Subheading1 also
 * uses.
 */
inline fun ViewManager.body1(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body1.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.body1(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body1.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.body1(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body1.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Medium Body1 builders, which build through the Body1Medium style object.
 */
inline fun ViewManager.body1_m(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body1Medium.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.body1_m(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body1Medium.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.body1_m(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body1Medium.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Body1Bold builders; the appearance id comes from the Body1Bold object in Body1Bold.kt.
 */
inline fun ViewManager.body1_b(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body1Bold.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.body1_b(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body1Bold.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.body1_b(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body1Bold.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Body2 builders, using the body2LineHeight dimension and the Body2 appearance.
 */
inline fun ViewManager.body2(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body2.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.body2(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body2.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.body2(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body2.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * HTML variant that takes only a resource id: the string is resolved with the view's own context
 * and passed to setHTML after init runs, so it replaces any text set inside init.
 */
inline fun ViewManager.headlineRegularHTML(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ HeadlineRegular.textViewFactory(it) }, theme) {
        init()
        // getString throws Resources.NotFoundException for an unknown id before setHTML is
        // reached; how the markup is parsed is up to setHTML.
        setHTML(context.getString(text))
    }
}


/**
 * HTML variant for the Body2 style, with the same init-then-setHTML order as headlineRegularHTML.
 */
inline fun ViewManager.body2HTML(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body2.textViewFactory(it) }, theme) {
        init()
        setHTML(context.getString(text))
    }
}

/**
 * Medium Body2 builders, which build through the Body2Medium style object.
 */
inline fun ViewManager.body2_m(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body2Medium.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.body2_m(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body2Medium.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.body2_m(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Body2Medium.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Caption1 builders, using the caption1LineHeight dimension and the Caption1 appearance.
 */
inline fun ViewManager.caption1(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Caption1.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.caption1(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Caption1.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.caption1(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Caption1.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Medium Caption1 builders, which build through the Caption1Medium style object.
 */
inline fun ViewManager.caption1_m(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Caption1Medium.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.caption1_m(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Caption1Medium.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.caption1_m(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Caption1Medium.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Caption2 builders, using the caption2LineHeight dimension and the Caption2 appearance.
 */
inline fun ViewManager.caption2(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Caption2.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.caption2(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Caption2.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.caption2(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Caption2.textViewFactory(it) }, theme) { init(); setText(text) }
}

/**
 * Medium Caption2 builders; as everywhere else, a theme of 0 leaves the context unwrapped by
 * ankoView.
 */
inline fun ViewManager.caption2_m(init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Caption2Medium.textViewFactory(it) }, 0, init)
}

inline fun ViewManager.caption2_m(text: Int, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Caption2Medium.textViewFactory(it) }, theme) { init(); setText(text) }
}

inline fun ViewManager.caption2_m(text: CharSequence, theme: Int = 0, init: TextView.() -> Unit = {}): TextView {
    return ankoView({ Caption2Medium.textViewFactory(it) }, theme) { init(); setText(text) }
}
