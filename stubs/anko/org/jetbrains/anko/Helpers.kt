// Stands in for Anko (org.jetbrains.anko), which no registry serves: theme, colour, view-lookup,
// system-service and intent helpers. Written for androidx from the callers.
package org.jetbrains.anko

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.jetbrains.anko.internals.AnkoInternals

/** Resolves a theme attribute (references followed); throws if the theme does not define it. */
fun Context.attr(attribute: Int): TypedValue {
    val value = TypedValue()
    if (!theme.resolveAttribute(attribute, value, true)) {
        throw IllegalArgumentException("Failed to resolve attribute: $attribute")
    }
    return value
}

fun View.attr(attribute: Int): TypedValue = context.attr(attribute)

/** A theme colour attribute as a colour int (a colour resource it points to is read too). */
fun Context.colorAttr(attribute: Int): Int {
    val value = attr(attribute)
    return when {
        value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT -> value.data
        value.resourceId != 0 -> ContextCompat.getColor(this, value.resourceId)
        else -> throw IllegalArgumentException("Attribute $attribute is not a color")
    }
}

/** The same colour with its alpha channel replaced by [alpha] (0..255). */
infix fun Int.withAlpha(alpha: Int): Int {
    require(alpha in 0..0xFF) { "alpha must be in 0..255, was $alpha" }
    return (this and 0x00FFFFFF) or (alpha shl 24)
}

inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T
inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T
inline fun <reified T : View> Dialog.find(id: Int): T = findViewById<View>(id) as T

// Function forms of the textResource/textColorResource setters (kept out of Sdk27PropertiesKt,
// whose property setters have the same JVM signatures).
fun TextView.setTextResource(id: Int) = setText(id)

fun TextView.setTextColorResource(colorId: Int) = setTextColor(ContextCompat.getColor(context, colorId))

/** Every descendant of this view, depth first (the view itself is not included). */
fun View.childrenRecursiveSequence(): Sequence<View> = sequence {
    suspend fun SequenceScope<View>.visit(group: View) {
        if (group !is ViewGroup) return
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            yield(child)
            visit(child)
        }
    }
    visit(this@childrenRecursiveSequence)
}

val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(this, T::class.java, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(AnkoInternals.createIntent(this, T::class.java, params), requestCode)

fun Intent.newTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
fun Intent.clearTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
