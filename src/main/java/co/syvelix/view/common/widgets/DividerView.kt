/*
 * Fills its whole area with one colour, taken at construction from the theme attribute
 * zipColorBorder. Setting fillColor redraws the view, and the class is open so DashedDividerView
 * can reuse the colour and replace the drawing.
 */
package co.syvelix.view.common.widgets

import android.content.Context
import android.graphics.Canvas
import android.view.View

import co.syvelix.R
import co.syvelix.util.colorAttr

open class DividerView(context: Context) : View(context) {

    var fillColor = context.colorAttr(R.attr.zipColorBorder)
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
