/*
 * Fills its whole area with one colour, taken at construction from the zipLightGrey5 colour
 * resource rather than a theme attribute. Setting fillColor triggers a redraw.
 */
package co.syvelix.view.common.widgets

import android.content.Context
import android.graphics.Canvas
import android.view.View

import androidx.core.content.ContextCompat

import co.syvelix.R

open class DividerViewLight(context: Context) : View(context) {

    var fillColor = ContextCompat.getColor(context, R.color.zipLightGrey5)
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas?) {
        canvas?.run {
            drawColor(fillColor)
        }
    }
}
