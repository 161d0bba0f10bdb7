package co.syvelix.util

import android.animation.ObjectAnimator
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.common.widgets.CustomTypefaceSpan

import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.view.globalLayouts

import io.reactivex.Observable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.math.abs

private const val NO_GETTER = "Property does not have a getter"

private fun noGetter(): Nothing = throw UnsupportedOperationException(NO_GETTER)

private const val DEFAULT_PROGRESS_ANIMATION_MS = 500L

/** The largest movement, in pixels, of a touch that still counts as a click. */
private const val CLICK_MAX_DISTANCE_PX = 15f

/** Font that emphasised text gets unless another is named. */
private const val DEFAULT_EMPHASIS_FONT = "rubik_medium"

// ==================================== Colours ==================================== //

/**
 * Background colour taken from a theme attribute of the view's context.
 */
var View.backgroundColorAttr: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = noGetter()
    @JvmName("setBackgroundColorAttrValue")
    set(@AttrRes value) {
        setBackgroundColor(context.colorAttr(value))
    }

fun View.setBackgroundColorAttr(@AttrRes attrRes: Int) {
    setBackgroundColor(context.colorAttr(attrRes))
}

/**
 * The background tint as one colour (its default colour; 0 without a tint).
 */
var View.backgroundTintColorInt: Int
    @ColorInt
    get() = ViewCompat.getBackgroundTintList(this)?.defaultColor ?: 0
    set(@ColorInt value) {
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(value))
    }

var MaterialButton.strokeColorInt: Int
    @ColorInt
    get() = strokeColor?.defaultColor ?: 0
    set(@ColorInt value) {
        strokeColor = ColorStateList.valueOf(value)
    }

var MaterialButton.iconTintColorInt: Int
    @ColorInt
    get() = iconTint?.defaultColor ?: 0
    set(@ColorInt value) {
        iconTint = ColorStateList.valueOf(value)
    }

/**
 * True when the colour is dark enough to need light content on it.
 */
fun Int.isDarkColor(): Boolean = ColorUtils.calculateLuminance(this) < 0.5

// ==================================== Resources of views ==================================== //

var MaterialButton.iconResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = noGetter()
    @JvmName("setIconResourceValue")
    set(@DrawableRes value) {
        setIconResource(value)
    }

/**
 * Same as MaterialButton's own setIconResource, which is what a call resolves to.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun MaterialButton.setIconResource(@DrawableRes iconResourceId: Int) {
    setIconResource(iconResourceId)
}

var TextInputLayout.hintResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR)
    get() = noGetter()
    @JvmName("setHintResourceValue")
    set(@StringRes value) {
        hint = context.getString(value)
    }

fun TextInputLayout.setHintResource(@StringRes hintRes: Int) {
    hint = context.getString(hintRes)
}

/**
 * The view's elevation together with that of its MaterialShapeDrawable background (which draws
 * the shadow and the elevation overlay of dark themes).
 */
var View.materialElevation: Float
    get() = ViewCompat.getElevation(this)
    @JvmName("setMaterialElevationValue")
    set(value) {
        setMaterialElevation(value)
    }

fun View.setMaterialElevation(elevation: Float) {
    ViewCompat.setElevation(this, elevation)
    (background as? MaterialShapeDrawable)?.elevation = elevation
}

// ==================================== Padding and margins ==================================== //

var View.startPadding: Int
    get() = ViewCompat.getPaddingStart(this)
    @JvmName("setStartPaddingValue")
    set(value) {
        setStartPadding(value)
    }

var View.endPadding: Int
    get() = ViewCompat.getPaddingEnd(this)
    @JvmName("setEndPaddingValue")
    set(value) {
        setEndPadding(value)
    }

fun View.setStartPadding(padding: Int) {
    ViewCompat.setPaddingRelative(this, padding, paddingTop, ViewCompat.getPaddingEnd(this), paddingBottom)
}

fun View.setEndPadding(padding: Int) {
    ViewCompat.setPaddingRelative(this, ViewCompat.getPaddingStart(this), paddingTop, padding, paddingBottom)
}

/**
 * Sets the margins in pixels; does nothing for a view without margin layout params.
 */
fun View.setMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
        params.setMargins(left, top, right, bottom)
        layoutParams = params
    }
}

// ==================================== Text ==================================== //

/**
 * Lets the text shrink down to this share of its text size when it does not fit; the text size
 * is the largest size.
 */
var TextView.autoSizeMinPercent: Float
    get() = TextViewCompat.getAutoSizeMinTextSize(this).toFloat() / textSize
    @JvmName("setAutoSizeMinPercentValue")
    set(value) {
        setAutoSizeMinPercent(value)
    }

fun TextView.setAutoSizeMinPercent(percent: Float) {
    val maxSize = textSize.toInt()
    val minSize = (textSize * percent).toInt().coerceIn(1, maxSize.coerceAtLeast(1))
    if (maxSize <= minSize) return
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_PX)
}

fun TextView.setLineHeightDimen(@DimenRes lineHeightRes: Int) {
    TextViewCompat.setLineHeight(this, resources.getDimensionPixelSize(lineHeightRes))
}

/**
 * Shows HTML text; its links open when tapped.
 */
fun TextView.setHTML(html: String) {
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * Sets [text] and makes its first occurrence of [clickableText] a link that runs [onClick]. If
 * [text] does not contain it, the text is shown plain.
 */
fun TextView.clickableText(text: String, clickableText: String, onClick: () -> Unit) {
    val start = text.indexOf(clickableText)
    if (start < 0) {
        this.text = text
        return
    }
    val spannable = SpannableString(text)
    spannable.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }, start, start + clickableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    this.text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}

fun TextView.clickableText(text: String, @StringRes clickableTextRes: Int, onClick: () -> Unit) =
    clickableText(text, context.getString(clickableTextRes), onClick)

/**
 * Sets [text] on [textView] with the first occurrence of [spanText] in the colour [colorRes].
 */
fun spanText(textView: TextView, text: String, spanText: String, @ColorRes colorRes: Int) {
    val start = text.indexOf(spanText)
    textView.text = if (start < 0 || spanText.isEmpty()) text else SpannableString(text).apply {
        setSpan(
            ForegroundColorSpan(ContextCompat.getColor(textView.context, colorRes)),
            start,
            start + spanText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}

@JvmName("spanTextOf")
fun TextView.spanText(text: String, spanText: String, @ColorRes colorRes: Int) =
    spanText(this, text, spanText, colorRes)

/**
 * Sets [text] on [textView] with the first occurrence of [emphasisedText] (ignoring case) in the
 * font named [fontName] (a font resource). Throws if there is no such font.
 */
fun emphasiseText(textView: TextView, text: String, emphasisedText: String, fontName: String = DEFAULT_EMPHASIS_FONT) {
    val context = textView.context
    val start = text.indexOf(emphasisedText, ignoreCase = true)
    if (start < 0 || emphasisedText.isEmpty()) {
        textView.text = text
        return
    }
    val fontId = context.resources.getIdentifier(fontName, "font", context.packageName)
    val typeface = ResourcesCompat.getFont(context, fontId)
        ?: throw IllegalArgumentException("No font named $fontName")
    textView.text = SpannableString(text).apply {
        setSpan(CustomTypefaceSpan(typeface), start, start + emphasisedText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

@JvmName("emphasiseTextOf")
fun TextView.emphasiseText(text: String, emphasisedText: String, fontName: String = DEFAULT_EMPHASIS_FONT) =
    emphasiseText(this, text, emphasisedText, fontName)

// ==================================== Accessibility ==================================== //

fun View.setImportantForAccessibilityWrapper(isImportant: Boolean) {
    isImportantForAccessibilityWrapper = isImportant
}

// ==================================== Geometry ==================================== //

/**
 * The part of the view visible on screen, in screen coordinates (empty when none is).
 */
fun View.getGlobalVisibleRect(): Rect = Rect().also { getGlobalVisibleRect(it) }

/**
 * The height of the view's part that is visible on screen, 0 when it is hidden.
 */
val View.visibleHeight: Int
    get() {
        val rect = Rect()
        return if (isShown && getGlobalVisibleRect(rect)) rect.height() else 0
    }

/**
 * A touch that moved less than a few pixels and lasted less than [maxDuration] ms is a click.
 */
fun isAClick(
    startX: Float,
    endX: Float,
    startY: Float,
    endY: Float,
    startTime: Long,
    endTime: Long,
    maxDuration: Float
): Boolean =
    abs(endX - startX) <= CLICK_MAX_DISTANCE_PX &&
        abs(endY - startY) <= CLICK_MAX_DISTANCE_PX &&
        (endTime - startTime) < maxDuration

/**
 * True when both have the same system window insets (either may be null).
 */
fun WindowInsetsCompat.rectEquals(other: WindowInsetsCompat?): Boolean =
    other != null &&
        systemWindowInsetLeft == other.systemWindowInsetLeft &&
        systemWindowInsetTop == other.systemWindowInsetTop &&
        systemWindowInsetRight == other.systemWindowInsetRight &&
        systemWindowInsetBottom == other.systemWindowInsetBottom

@JvmName("rectEqualsOf")
fun rectEquals(insets: WindowInsetsCompat?, other: WindowInsetsCompat?): Boolean =
    insets?.rectEquals(other) ?: (other == null)

// ==================================== Lists ==================================== //

/**
 * The items whose rows are (at least partly) on screen in [recyclerView], which must have a
 * LinearLayoutManager.
 */
fun <T> List<T>.dataVisibleIn(recyclerView: RecyclerView): List<T> =
    rangeVisibleIn(this, recyclerView)?.map { this[it] } ?: emptyList()

@JvmName("dataVisibleInList")
fun <T> dataVisibleIn(items: List<T>, recyclerView: RecyclerView): List<T> = items.dataVisibleIn(recyclerView)

/**
 * Positions of [items] shown in [recyclerView]; null when nothing is shown.
 */
fun rangeVisibleIn(items: List<*>, recyclerView: RecyclerView): IntRange? {
    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return null
    val first = layoutManager.findFirstVisibleItemPosition()
    val last = layoutManager.findLastVisibleItemPosition()
    if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION || items.isEmpty()) return null
    val range = first.coerceAtLeast(0)..last.coerceAtMost(items.lastIndex)
    return if (range.isEmpty()) null else range
}

/**
 * Subscribes upstream only once [view] is shown and laid out.
 */
fun <T> Observable<T>.delaySubscriptionUntilVisible(view: View): Observable<T> =
    delaySubscription(
        Observable.defer {
            if (view.isShown && ViewCompat.isLaidOut(view)) Observable.just(Unit)
            else view.globalLayouts().filter { view.isShown }.take(1)
        }
    )

// ==================================== Progress ==================================== //

/**
 * Animates the progress to [progress] over [duration] ms, then runs [onEnd] (a coroutine of the
 * view's activity, so it can wait).
 */
fun ProgressBar.animateTo(
    progress: Int,
    duration: Long = DEFAULT_PROGRESS_ANIMATION_MS,
    onEnd: suspend CoroutineScope.() -> Unit = {}
) {
    val animator = ObjectAnimator.ofInt(this, "progress", this.progress, progress).apply {
        this.duration = duration
        interpolator = DecelerateInterpolator()
    }
    animator.start()
    launchActivityContext {
        animator.awaitEnd()
        onEnd()
    }
}

// ==================================== Context ==================================== //

/**
 * The activity behind a wrapped context. Throws if the wrappers lead to no AbstractActivity.
 */
fun ContextWrapper.unwrap(): AbstractActivity {
    var context: android.content.Context = this
    while (context !is AbstractActivity) {
        context = (context as? ContextWrapper)?.baseContext
            ?: throw IllegalStateException("No AbstractActivity behind $this")
    }
    return context
}

/**
 * The coroutine scope of the view's activity, null if the view is not in one.
 */
fun View.getCoroutineLifecycleOwner(): CoroutineLifecycleOwner? =
    context as? CoroutineLifecycleOwner
        ?: (context as? ContextWrapper)?.let { runCatching { it.unwrap() }.getOrNull() }

/**
 * Runs [block] in the coroutine scope of the view's activity; nothing runs without one.
 */
fun View.launchActivityContext(block: suspend CoroutineScope.() -> Unit): Job? =
    getCoroutineLifecycleOwner()?.launch(block = block)
