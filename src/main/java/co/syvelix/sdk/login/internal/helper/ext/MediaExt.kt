/*
 * Turns drawables into PNG bytes: `toBytes` renders the drawable with `toBitmap` and compresses
 * the result.
 */
package co.syvelix.sdk.login.internal.helper.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.ByteArrayOutputStream

internal fun Drawable.toBytes(): ByteArray {
    val bitmap = this.toBitmap()
    val stream = ByteArrayOutputStream()
    // PNG is lossless, so the quality value of 100 has no effect on the output.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
    return stream.toByteArray()
}

internal fun Drawable.toBitmap(): Bitmap {
    // A bitmap drawable hands back its existing bitmap instead of being drawn into a new one.
    if (this is BitmapDrawable) {
        return bitmap
    }
    // Any size that is zero or negative becomes 1 px. For example, empty bounds with an intrinsic
    // width of -1 give a 1-pixel-wide bitmap.
    val minWidthAndHeight = 1

    val hasSize = bounds.isEmpty.not()
    val width = ( if (hasSize) bounds.width() else this.intrinsicWidth ).let {
        if (it <= 0) minWidthAndHeight else it
    }
    val height = ( if (hasSize) bounds.height() else this.intrinsicHeight ).let {
        if (it <= 0) minWidthAndHeight else it
    }
    val bitmap = Bitmap.createBitmap(
        width,
        height,
        Bitmap.Config.ARGB_8888)

    Canvas(bitmap).apply {
        // This resizes the drawable's own bounds, not the canvas, and the new bounds stay in place
        // after the call returns.
        setBounds(0, 0, width, height)
        draw(this)
    }
    return bitmap
}
