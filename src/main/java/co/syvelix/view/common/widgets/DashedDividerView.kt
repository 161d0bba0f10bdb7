/*
 * Draws a row of filled circles whose diameter equals the view height, one per tileWidth-wide
 * tile. When the width is constrained, measuring trims it to a whole number of tiles, so the
 * circles line up with the edge.
 */
package co.syvelix.view.common.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import org.jetbrains.anko.dip

class DashedDividerView(context: Context) : DividerView(context) {

    /**
     * Changing the tile width needs both a redraw and a re-measure, because the measured width
     * depends on it.
     */
    var tileWidth: Int = context.dip(5)
        set(value) {
            field = value
            invalidate()
            requestLayout()
        }

    private val paint = Paint().apply {
        color = fillColor
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.run {
            val height = height.toFloat()
            val radius = height / 2
            for (it in 0..width / tileWidth) {
                // Circle i is centred in its tile: with tileWidth 10 the centres are at 5, 15, 25,
                // and so on.
                val startX = it * tileWidth + tileWidth / 2f
                drawCircle(startX, radius, radius, paint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // With no width constraint, the default View measurement is used without trimming.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // Trim the width to a whole number of tiles
            setMeasuredDimension(
                    widthSize - widthSize % tileWidth,
                    View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
            )
        }
    }
}
