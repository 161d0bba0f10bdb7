/*
 * Extension functions that fetch colors, strings, drawables, dimensions and theme attributes from
 * Android resources, each offered for Context, AnkoContext, View and Fragment receivers. The
 * non-Context variants only locate a context (AnkoContext.ctx, View.context, or the Fragment's
 * requireContext or requireActivity) and then call the Context variant or the same platform or
 * AppCompat method, so the Context versions set the behaviour. The receiverless string and
 * spannedString functions read through ZipApp.context. Theme lookups go through Anko's attr, which
 * returns a resolved TypedValue that the light-theme and float helpers then read.
 */
package co.syvelix.util

import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannedString
import android.util.TypedValue
import android.view.View

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.res.getColorOrThrow
import androidx.fragment.app.Fragment

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.lib.ThemeUtils
import co.syvelix.view.base.AbstractActivity

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.colorAttr as ankoColorAttr
import org.jetbrains.anko.dimen

// ==================================== Normal Resources ==================================== //

fun android.content.Context.color(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)
fun AnkoContext<*>.color(@ColorRes colorRes: Int): Int = ContextCompat.getColor(ctx, colorRes)
/**
 * requireContext throws IllegalStateException when the fragment is not attached, and the same
 * holds for every Fragment overload here that calls it.
 */
fun Fragment.color(@ColorRes colorRes: Int): Int = ContextCompat.getColor(requireContext(), colorRes)

/**
 * Delegates to the Context version through the view's own context, so a themed context wrapping
 * the view resolves the color.
 */
fun android.view.View.color(@ColorRes colorRes: Int) = context.color(colorRes)

// ==================================== Color ==================================== //

fun android.content.Context.colorAttrList(colorAttr: Int) = ColorStateList.valueOf(colorAttr(colorAttr))
/**
 * valueOf builds a list that returns the one resolved color for every state.
 */
fun AnkoContext<*>.colorAttrList(colorAttr: Int) = ColorStateList.valueOf(colorAttr(colorAttr))
fun Fragment.colorAttrList(@AttrRes colorAttr: Int) = requireContext().colorAttrList(colorAttr)
fun android.view.View.colorAttrList(@AttrRes colorAttr: Int) = context.colorAttrList(colorAttr)


// ==================================== Integers ==================================== //

fun Context.integer(@IntegerRes integerRes: Int): Int = resources.getInteger(integerRes)

// ==================================== Strings ==================================== //

fun android.content.Context.string(@StringRes stringRes: Int): String = getString(stringRes)
/**
 * The args are passed on in order to getString, which formats them into the string's placeholders,
 * e.g. "%1$d items" with 3 gives "3 items".
 */
fun android.content.Context.string(@StringRes stringRes: Int, vararg args: Any): String = getString(stringRes, *args)
fun AnkoContext<*>.string(@StringRes stringRes: Int): String = ctx.getString(stringRes)
fun AnkoContext<*>.string(@StringRes stringRes: Int, vararg args: Any): String = ctx.getString(stringRes, *args)
fun Fragment.string(@StringRes stringRes: Int): String = requireContext().getString(stringRes)
fun Fragment.string(@StringRes stringRes: Int, vararg args: Any): String = requireContext().getString(stringRes, *args)
fun android.view.View.string(@StringRes stringRes: Int): String = context.getString(stringRes)
fun android.view.View.string(@StringRes stringRes: Int, vararg args: Any): String = context.getString(stringRes, *args)

/**
 * Needs no receiver because it reads through ZipApp.context, so it can be called where no Context
 * is at hand.
 */
fun string(
        @StringRes stringRes: Int
): String = ZipApp.context.getString(stringRes)

fun string(
        @StringRes stringRes: Int,
        vararg args: Any
): String = ZipApp.context.getString(stringRes, *args)

// ==================================== Spanned Strings ==================================== //

fun android.content.Context.spannedString(@StringRes stringRes: Int): SpannedString = getText(stringRes) as SpannedString
/**
 * getText keeps styling markup, and the cast holds only for text that carries styling, since
 * unstyled text comes back as a String and the cast then throws ClassCastException.
 */
fun AnkoContext<*>.spannedString(@StringRes stringRes: Int): SpannedString = ctx.getText(stringRes) as SpannedString
fun Fragment.spannedString(@StringRes stringRes: Int): SpannedString = requireContext().getText(stringRes) as SpannedString
fun android.view.View.spannedString(@StringRes stringRes: Int): SpannedString = context.getText(stringRes) as SpannedString

fun spannedString(@StringRes stringRes: Int): SpannedString = ZipApp.context.getText(stringRes) as SpannedString

/**
 * Gives View the same ctx name that AnkoContext has, so call sites written against either read
 * alike.
 */
val android.view.View.ctx: Context get() = context

// ==================================== Theme Attrs ==================================== //

fun android.content.Context.colorAttr(@AttrRes attrRes: Int): Int {
    // Below API 23 the color is resolved through ThemeUtils, from API 23 on through Anko's
    // colorAttr; both read the attribute from this context's theme.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        ThemeUtils.getThemeAttrColor(this, attrRes)
    } else {
        ankoColorAttr(attrRes)
    }
}

/**
 * A boolean attribute resolves to a TypedValue whose data is nonzero for true, so data 0 maps to
 * false and any other value to true.
 */
val Context.isLightTheme get() = attr(R.attr.isLightTheme).data != 0

/**
 * Delegates to the Context version, so the API-level branch there applies here too.
 */
fun android.view.View.colorAttr(@AttrRes attrRes: Int) = context.colorAttr(attrRes)
fun AnkoContext<*>.colorAttr(@AttrRes attrRes: Int) = ctx.colorAttr(attrRes)

// ==================================== Color State List ==================================== //

fun android.content.Context.colorStateList(@ColorRes colorStateListRes: Int): ColorStateList = AppCompatResources.getColorStateList(this, colorStateListRes)
fun <T> AnkoContext<T>.colorStateList(@ColorRes colorStateListRes: Int): ColorStateList = AppCompatResources.getColorStateList(ctx, colorStateListRes)
fun android.view.View.colorStateList(@ColorRes colorStateListRes: Int): ColorStateList = AppCompatResources.getColorStateList(context, colorStateListRes)
fun Fragment.colorStateList(@ColorRes colorStateListRes: Int): ColorStateList = requireContext().colorStateList(colorStateListRes)
/**
 * Wraps an already resolved color int, not a resource id, into a single-color list.
 */
fun @receiver:ColorInt Int.toColorStateList(): ColorStateList = ColorStateList.valueOf(this)

// ==================================== Drawable ==================================== //

fun Context.drawable(@DrawableRes drawableRes: Int): Drawable = AppCompatResources.getDrawable(this, drawableRes)!!
/**
 * The !! turns a null from AppCompatResources into a NullPointerException, so callers always
 * receive a non-null Drawable.
 */
fun <T> AnkoContext<T>.drawable(@DrawableRes drawableRes: Int): Drawable = AppCompatResources.getDrawable(ctx, drawableRes)!!
fun android.view.View.drawable(@DrawableRes drawableRes: Int): Drawable = AppCompatResources.getDrawable(context, drawableRes)!!
/**
 * Goes through the Context version and inherits its non-null result.
 */
fun Fragment.drawable(@DrawableRes drawableRes: Int): Drawable = requireContext().drawable(drawableRes)

// ========================================== Resource Ids =========================================== //

// Looks up a resource id by name; null when the resource doesn't exist
fun android.content.Context.getResId(name: String, type: String): Int? {
    // getIdentifier returns 0 when nothing matches, and 0 is never a valid id. The lookup is fixed
    // to the "co.syvelix" package.
    val id = resources.getIdentifier(name, type, "co.syvelix")
    return if (id != 0) id else null
}

// ==================================== Themes ==================================== //

val AnkoContext<*>.isLightTheme get() = ctx.attr(R.attr.isLightTheme).data != 0

val android.view.View.isLightTheme: Boolean
    get() {
        // Precondition: the view's context is either an AbstractActivity or a ContextWrapper from
        // which unwrap yields one; a context that is neither makes the cast throw
        // ClassCastException.
        val activity: AbstractActivity = (context as? AbstractActivity) ?: (context as ContextWrapper).unwrap()
        // Unlike the other isLightTheme variants, the attribute is read from the activity rather
        // than from the view's own context.
        return activity.attr(R.attr.isLightTheme).data != 0
    }

val Fragment.isLightTheme get() = requireContext().attr(R.attr.isLightTheme).data != 0

// ==================================== Units of Dimensions ==================================== //

fun android.content.Context.spF(value: Int): Float = value * resources.displayMetrics.scaledDensity
/**
 * Multiplies dp by the display density, e.g. 16 at density 2.0 gives 32f pixels; spF does the same
 * with scaledDensity, which also follows the user's font scale.
 */
fun android.content.Context.dipF(value: Int): Float = value * resources.displayMetrics.density
/**
 * Anko's dimen yields an Int pixel size, so the Float carries no fractional part.
 */
fun android.content.Context.dimenF(id: Int): Float = dimen(id).toFloat()

// ==================================== Floats ==================================== //

fun android.content.Context.floatDimen(id: Int): Float {
    val outValue = TypedValue()
    // With resolveRefs true, a reference to another resource is followed to its final value before
    // the float is read.
    resources.getValue(id, outValue, true)
    // Reading float assumes the resource is a float-typed value, not a dimension or an integer.
    return outValue.float
}

/**
 * Same read as floatDimen, but the value comes from a theme attribute resolved through Anko's
 * attr.
 */
fun android.content.Context.floatDimenAttr(id: Int): Float = attr(id).float

// Raw values to metrics

fun AnkoContext<*>.spF(value: Int) = ctx.spF(value)
fun AnkoContext<*>.dipF(value: Int) = ctx.dipF(value)
fun AnkoContext<*>.dimenF(id: Int) = ctx.dimenF(id)
/**
 * The parameter is a resource id despite its name and is passed through unchanged.
 */
fun AnkoContext<*>.floatDimen(value: Int) = ctx.floatDimen(value)
fun AnkoContext<*>.floatDimenAttr(value: Int) = ctx.floatDimenAttr(value)

fun android.view.View.spF(value: Int) = context.spF(value)
fun android.view.View.dipF(value: Int) = context.dipF(value)
fun android.view.View.dimenF(id: Int) = context.dimenF(id)
fun android.view.View.floatDimen(value: Int) = context.floatDimen(value)
fun android.view.View.floatDimenAttr(value: Int) = context.floatDimenAttr(value)

/**
 * These three go through requireActivity, which throws if the fragment is not attached to an
 * activity, while the two float helpers below use requireContext.
 */
fun Fragment.spF(value: Int) = requireActivity().spF(value)
fun Fragment.dipF(value: Int) = requireActivity().dipF(value)
fun Fragment.dimenF(id: Int) = requireActivity().dimenF(id)
fun Fragment.floatDimen(value: Int) = requireContext().floatDimen(value)
fun Fragment.floatDimenAttr(value: Int) = requireContext().floatDimenAttr(value)

// ==================================== Misc ==================================== //

val android.content.Context.zipBrandColorInts: IntArray
    get() = resources.obtainTypedArray(R.array.zipBrandColors).run {
        // Reads exactly the first four entries and throws if any of them is missing or not a
        // color. It then recycles the TypedArray once the IntArray is filled, and that must come
        // after the reads because a recycled array can no longer be used.
        IntArray(4) { index -> getColorOrThrow(index) }.also { recycle() }
    }
