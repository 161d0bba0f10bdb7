package co.syvelix.sdk.core.internal.helper.ext

import android.view.View

/**
 * Converts density-independent pixels to whole pixels for this view's display.
 */
internal fun View.dip(value: Int): Int = dipF(value).toInt()

internal fun View.dipF(value: Int): Float = value * resources.displayMetrics.density
