/*
 * Extension helpers for views, contexts and fragments. They cover redrawing and state refresh,
 * colour lookup, drawable bounds, toasts, recursive child traversal and an inline loading spinner.
 * The fragment variants go through the attached context or activity.
 */
package co.syvelix.sdk.core.internal.helper.ext

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import co.syvelix.sdk.core.internal.ui.common.widget.AnimatedCircularDrawable

import kotlinx.coroutines.delay

internal fun View.refresh() {
    invalidate()
    requestLayout()
}

/**
 * Flipping and restoring `isEnabled` leaves the value unchanged, but it runs the setter twice so
 * that state-dependent drawing is updated.
 */
internal fun View.forceRefreshEnableState() = isEnabled.let {
    isEnabled = !it
    isEnabled = it
}

/**
 * Passing true resolves references, so an attribute pointing at a colour resource yields the
 * colour itself. If the attribute is missing, `data` keeps the default of a new TypedValue.
 */
internal fun Context.themeColor(@AttrRes attrRes: Int): Int = TypedValue().run {
    theme.resolveAttribute(attrRes, this, true)
    data
}

internal fun Fragment.color(@ColorRes colorResId: Int): Int {
    return ContextCompat.getColor(requireContext(), colorResId)
}

internal fun Context.color(@ColorRes colorResId: Int): Int {
    return ContextCompat.getColor(this, colorResId)
}

internal fun <T : Drawable> T.setupAnimatedIconDrawable(
    width: Int,
    height: Int,
    padding: Int = 0,
    paddingLeft: Int = 0,
    paddingRight: Int = 0,
    paddingTop: Int = 0,
    paddingBottom: Int = 0,
    parent: Drawable.Callback? = null,
) = this.apply {

    // A side-specific padding wins only when it is positive; otherwise `padding` applies. For
    // example, width 48, height 48, padding 4 and paddingLeft 8 give bounds (8, 4, 44, 44).
    setBounds(
        if (paddingLeft > 0) paddingLeft else padding,
        if (paddingTop > 0) paddingTop else padding,
        width - if (paddingRight > 0) paddingRight else padding,
        height - if (paddingBottom > 0) paddingBottom else padding,
    )

    callback = parent
}

/**
 * The receiver is ignored; this just suspends the coroutine for the given time.
 */
internal suspend fun Any.waitForAnim(timeMillis: Long) = delay(timeMillis)

internal fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
    show()
}

internal fun Context.longToast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_LONG).apply {
    show()
}

/**
 * Returns null and shows nothing when the fragment has no activity.
 */
internal fun Fragment.toast(message: CharSequence): Toast? = activity?.toast(message)

internal fun Fragment.longToast(message: CharSequence): Toast? = activity?.longToast(message)

internal fun View.childrenRecursiveSequence(): Sequence<View> = ViewChildrenRecursiveSequence(this)

internal fun ImageView.showOrHideLoader(shouldShow: Boolean) {
    if (shouldShow) {
        visibility = View.VISIBLE
        // A new spinner drawable is created and started on each show call. Hiding removes the
        // image and collapses the view.
        AnimatedCircularDrawable(this).apply {
            start()
            setImageDrawable(this)
        }
    } else {
        visibility = View.GONE
        setImageDrawable(null)
    }
}
