/*
 * Builds AppCompat widgets and a SwipeRefreshLayout inside Anko layout DSL blocks, through
 * ViewManager extensions named like Anko's stock builders. Each extension reads the receiver's
 * Context with AnkoInternals.getContext and passes it, with a theme id, to
 * AnkoInternals.wrapContextIfNeeded. It hands the result to one factory lambda in
 * AnkoAppCompatViews, runs any setup, then adds the view to the receiver with
 * AnkoInternals.addView and returns it. Overloads differ only in whether they take a theme, an
 * init block, or initial text or image content; those without a theme pass 0.
 */
package co.syvelix.view.common.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewManager
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.syvelix.util.zipBrandColorInts

import org.jetbrains.anko.internals.AnkoInternals

/**
 * Holds one factory lambda per widget, each taking a Context and returning a new view. The
 * extensions below call these, so a change here alters every builder for that widget. Each call
 * creates a fresh instance; nothing is cached or shared between views.
 */
object AnkoAppCompatViews {

    /**
     * Builds AppCompatTextView, a TextView subclass, so the textView extensions can declare
     * android.widget.TextView as their return type while still creating the AppCompat variant.
     */
    val TEXT_VIEW = { ctx: Context ->
        AppCompatTextView(ctx)
    }

    /**
     * The AutoComplete, MultiAutoComplete, EditText and ImageView factories share one shape: a
     * constructor given only a Context. No XML attribute set is passed, so default attributes come
     * from the context's theme.
     */
    val AUTO_COMPLETE_TEXT_VIEW = { ctx: Context ->
        AppCompatAutoCompleteTextView(ctx)
    }

    val MULTI_AUTO_COMPLETE_TEXT_VIEW = { ctx: Context ->
        AppCompatMultiAutoCompleteTextView(ctx)
    }

    val EDIT_TEXT = { ctx: Context ->
        AppCompatEditText(ctx)
    }

    val IMAGE_VIEW = { ctx: Context ->
        AppCompatImageView(ctx)
    }

    /**
     * Unlike the other factories, this one also configures the view it returns. The spinner colors
     * are read from the same context the view is built with, which may be a themed wrapper from
     * wrapContextIfNeeded.
     */
    val SWIPE_REFRESH_LAYOUT = { ctx: Context ->
        SwipeRefreshLayout(ctx).apply {
            // set default SwipeRefreshLayout colors with Zip brand colors
            val zipBrandColorInts = ctx.zipBrandColorInts
            // setColorSchemeColors takes varargs, so the spread operator passes each entry of the
            // array as one color of the spinner's cycle, in array order.
            setColorSchemeColors(*zipBrandColorInts)
        }

    }

}

/**
 * Plain builder with an init block. init runs on the new view before addView, so code inside init
 * sees a view that has no parent yet.
 */
public inline fun ViewManager.swipeRefreshLayout(init: SwipeRefreshLayout.() -> Unit): androidx.swiperefreshlayout.widget.SwipeRefreshLayout {
    // With theme 0, Anko's wrapContextIfNeeded returns the context unchanged. A nonzero style
    // resource id yields a ContextThemeWrapper, from which the view reads its default attributes.
    val view = AnkoAppCompatViews.SWIPE_REFRESH_LAYOUT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    // addView attaches to the receiver, which must be a ViewGroup or an AnkoContext for Anko's
    // getContext and addView; other ViewManager types make them throw.
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The theme id defaults to 0, and in that case this behaves exactly like swipeRefreshLayout() with
 * no arguments.
 */
public inline fun ViewManager.themedSwipeRefreshLayout(theme: Int = 0): androidx.swiperefreshlayout.widget.SwipeRefreshLayout {
    val view = AnkoAppCompatViews.SWIPE_REFRESH_LAYOUT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The theme is applied when the view is constructed, so init runs against an already-themed view
 * and can override single attributes but not the theme itself.
 */
public inline fun ViewManager.themedSwipeRefreshLayout(theme: Int = 0, init: SwipeRefreshLayout.() -> Unit): androidx.swiperefreshlayout.widget.SwipeRefreshLayout {
    val view = AnkoAppCompatViews.SWIPE_REFRESH_LAYOUT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Builder with neither theme nor setup: the view keeps the receiver's theme and the colors set by
 * the factory.
 */
public inline fun ViewManager.swipeRefreshLayout(): androidx.swiperefreshlayout.widget.SwipeRefreshLayout {
    val view = AnkoAppCompatViews.SWIPE_REFRESH_LAYOUT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The return type is the platform AutoCompleteTextView while the factory builds
 * AppCompatAutoCompleteTextView, so callers needing AppCompat-only methods must cast.
 */
public inline fun ViewManager.autoCompleteTextView(init: AutoCompleteTextView.() -> Unit): android.widget.AutoCompleteTextView {
    val view = AnkoAppCompatViews.AUTO_COMPLETE_TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.themedAutoCompleteTextView(theme: Int = 0): android.widget.AutoCompleteTextView {
    val view = AnkoAppCompatViews.AUTO_COMPLETE_TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    AnkoInternals.addView(this, view)
    return view
}

/**
 * A theme of 0 here gives the same result as autoCompleteTextView(init).
 */
public inline fun ViewManager.themedAutoCompleteTextView(theme: Int = 0, init: AutoCompleteTextView.() -> Unit): android.widget.AutoCompleteTextView {
    val view = AnkoAppCompatViews.AUTO_COMPLETE_TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.autoCompleteTextView(): android.widget.AutoCompleteTextView {
    val view = AnkoAppCompatViews.AUTO_COMPLETE_TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    AnkoInternals.addView(this, view)
    return view
}

/**
 * EditText builders follow the same pattern, backed by AppCompatEditText, and add overloads that
 * set initial text.
 */
public inline fun ViewManager.editText(init: EditText.() -> Unit): android.widget.EditText {
    val view = AnkoAppCompatViews.EDIT_TEXT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.themedEditText(theme: Int = 0): android.widget.EditText {
    val view = AnkoAppCompatViews.EDIT_TEXT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.themedEditText(theme: Int = 0, init: EditText.() -> Unit): android.widget.EditText {
    val view = AnkoAppCompatViews.EDIT_TEXT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.editText(): android.widget.EditText {
    val view = AnkoAppCompatViews.EDIT_TEXT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The text is set before the view is attached to the receiver, so it is in place when the parent
 * first lays the view out.
 */
public inline fun ViewManager.editText(text: CharSequence): android.widget.EditText {
    val view = AnkoAppCompatViews.EDIT_TEXT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Text overloads call setText after init runs, so text passed here replaces any text assigned
 * inside init. For example, editText("a") { setText("b") } ends up showing "a".
 */
public inline fun ViewManager.editText(text: CharSequence, init: EditText.() -> Unit): android.widget.EditText {
    val view = AnkoAppCompatViews.EDIT_TEXT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Unlike the theme-only overloads, theme has no default here, so the text and theme arguments are
 * both required.
 */
public inline fun ViewManager.themedEditText(text: CharSequence, theme: Int): android.widget.EditText {
    val view = AnkoAppCompatViews.EDIT_TEXT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.themedEditText(text: CharSequence, theme: Int, init: EditText.() -> Unit): android.widget.EditText {
    val view = AnkoAppCompatViews.EDIT_TEXT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * An Int text is a string resource id passed to setText(int), which resolves it through the view's
 * context resources. An id that does not exist throws Resources.NotFoundException.
 */
public inline fun ViewManager.editText(text: Int): android.widget.EditText {
    val view = AnkoAppCompatViews.EDIT_TEXT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Same ordering as the CharSequence variant: the resource text set after init overrides any text
 * chosen inside it.
 */
public inline fun ViewManager.editText(text: Int, init: EditText.() -> Unit): android.widget.EditText {
    val view = AnkoAppCompatViews.EDIT_TEXT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.themedEditText(text: Int, theme: Int): android.widget.EditText {
    val view = AnkoAppCompatViews.EDIT_TEXT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Combines every option in a fixed order: themed context, then init, then text, then attachment to
 * the receiver.
 */
public inline fun ViewManager.themedEditText(text: Int, theme: Int, init: EditText.() -> Unit): android.widget.EditText {
    val view = AnkoAppCompatViews.EDIT_TEXT(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Image builders mirror the text ones. The factory builds AppCompatImageView while the declared
 * return type is ImageView.
 */
public inline fun ViewManager.imageView(init: ImageView.() -> Unit): android.widget.ImageView {
    val view = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.themedImageView(theme: Int = 0): android.widget.ImageView {
    val view = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.themedImageView(theme: Int = 0, init: ImageView.() -> Unit): android.widget.ImageView {
    val view = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.imageView(): android.widget.ImageView {
    val view = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The drawable is set before the view is added, so the parent sees it at its first measure.
 */
public inline fun ViewManager.imageView(imageDrawable: Drawable): android.widget.ImageView {
    val view = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.setImageDrawable(imageDrawable)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The drawable is set after init, so it replaces any image chosen inside the init block.
 */
public inline fun ViewManager.imageView(imageDrawable: Drawable, init: ImageView.() -> Unit): android.widget.ImageView {
    val view = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    view.setImageDrawable(imageDrawable)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * As with the text overloads, theme has no default when a drawable is given.
 */
public inline fun ViewManager.themedImageView(imageDrawable: Drawable, theme: Int): android.widget.ImageView {
    val view = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.setImageDrawable(imageDrawable)
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.themedImageView(imageDrawable: Drawable, theme: Int, init: ImageView.() -> Unit): android.widget.ImageView {
    val view = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    view.setImageDrawable(imageDrawable)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * imageResource is a drawable resource id given to setImageResource, which loads the drawable
 * through the view's context, including a themed wrapper when theme is nonzero.
 */
public inline fun ViewManager.imageView(imageResource: Int): android.widget.ImageView {
    val view = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.setImageResource(imageResource)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The resource image is set after init, so init cannot change which image the view finally shows.
 */
public inline fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit): android.widget.ImageView {
    val view = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    view.setImageResource(imageResource)
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.themedImageView(imageResource: Int, theme: Int): android.widget.ImageView {
    val view = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.setImageResource(imageResource)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Themed context, init, image resource, then attachment, in that order; with theme 0 it matches
 * imageView(imageResource, init).
 */
public inline fun ViewManager.themedImageView(imageResource: Int, theme: Int, init: ImageView.() -> Unit): android.widget.ImageView {
    val view = AnkoAppCompatViews.IMAGE_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    view.setImageResource(imageResource)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * MultiAutoCompleteTextView builders follow the four-overload pattern of autoCompleteTextView,
 * with no content overloads.
 */
public inline fun ViewManager.multiAutoCompleteTextView(init: MultiAutoCompleteTextView.() -> Unit): android.widget.MultiAutoCompleteTextView {
    val view = AnkoAppCompatViews.MULTI_AUTO_COMPLETE_TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.themedMultiAutoCompleteTextView(theme: Int = 0): android.widget.MultiAutoCompleteTextView {
    val view = AnkoAppCompatViews.MULTI_AUTO_COMPLETE_TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.themedMultiAutoCompleteTextView(theme: Int = 0, init: MultiAutoCompleteTextView.() -> Unit): android.widget.MultiAutoCompleteTextView {
    val view = AnkoAppCompatViews.MULTI_AUTO_COMPLETE_TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

public inline fun ViewManager.multiAutoCompleteTextView(): android.widget.MultiAutoCompleteTextView {
    val view = AnkoAppCompatViews.MULTI_AUTO_COMPLETE_TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    AnkoInternals.addView(this, view)
    return view
}

/**
 * The TextView builders are marked deprecated, so each call site gets a compiler warning, yet they
 * still build AppCompatTextView the same way as the other widgets.
 */
@Deprecated("use styled extension")
public inline fun ViewManager.textView(init: TextView.() -> Unit): android.widget.TextView {
    val view = AnkoAppCompatViews.TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

@Deprecated("use styled extension")
public inline fun ViewManager.themedTextView(theme: Int = 0): android.widget.TextView {
    val view = AnkoAppCompatViews.TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    AnkoInternals.addView(this, view)
    return view
}

@Deprecated("use styled extension")
public inline fun ViewManager.themedTextView(theme: Int = 0, init: TextView.() -> Unit): android.widget.TextView {
    val view = AnkoAppCompatViews.TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

@Deprecated("use styled extension")
public inline fun ViewManager.textView(): android.widget.TextView {
    val view = AnkoAppCompatViews.TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    AnkoInternals.addView(this, view)
    return view
}

/**
 * CharSequence text is applied before attachment, as in editText(text).
 */
@Deprecated("use styled extension")
public inline fun ViewManager.textView(text: CharSequence): android.widget.TextView {
    val view = AnkoAppCompatViews.TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

@Deprecated("use styled extension")
public inline fun ViewManager.textView(text: CharSequence, init: TextView.() -> Unit): android.widget.TextView {
    val view = AnkoAppCompatViews.TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

@Deprecated("use styled extension")
public inline fun ViewManager.themedTextView(text: CharSequence, theme: Int): android.widget.TextView {
    val view = AnkoAppCompatViews.TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

@Deprecated("use styled extension")
public inline fun ViewManager.themedTextView(text: CharSequence, theme: Int, init: TextView.() -> Unit): android.widget.TextView {
    val view = AnkoAppCompatViews.TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Int text is a string resource id resolved by setText(int), as in editText(text: Int).
 */
@Deprecated("use styled extension")
public inline fun ViewManager.textView(text: Int): android.widget.TextView {
    val view = AnkoAppCompatViews.TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

@Deprecated("use styled extension")
public inline fun ViewManager.textView(text: Int, init: TextView.() -> Unit): android.widget.TextView {
    val view = AnkoAppCompatViews.TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
    view.init()
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

@Deprecated("use styled extension")
public inline fun ViewManager.themedTextView(text: Int, theme: Int): android.widget.TextView {
    val view = AnkoAppCompatViews.TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}

/**
 * This overload combines every option: themed context, init, then text, then attachment. With
 * theme 0 it matches textView(text, init).
 */
@Deprecated("use styled extension")
public inline fun ViewManager.themedTextView(text: Int, theme: Int, init: TextView.() -> Unit): android.widget.TextView {
    val view = AnkoAppCompatViews.TEXT_VIEW(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    view.setText(text)
    AnkoInternals.addView(this, view)
    return view
}
