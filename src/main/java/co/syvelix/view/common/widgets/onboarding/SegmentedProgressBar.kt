/*
 * Splits a horizontal progress bar into equal segments by painting each gap over the bar after the
 * superclass has drawn it. Sizes are read from the public fields on every draw, and one shared
 * path is rebuilt and reset for each gap.
 */
package co.syvelix.view.common.widgets.onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.widget.ProgressBar

import co.syvelix.util.colorAttr

import org.jetbrains.anko.dip

class SegmentedProgressBar(ctx: Context) : ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal) {

    /**
     * Corner radius in pixels; each gap shape reaches this far into the segments on both sides.
     */
    var radius = context.dip(2)
    var segmentNumber = 5
    var segmentGapWidth = context.dip(4)
    private val paint = Paint().also {
        it.isAntiAlias = true
        it.color = colorAttr(android.R.attr.colorBackground)
        it.style = Paint.Style.FILL_AND_STROKE
    }
    var path = Path()

    // Paints the gaps between segments in the background colour, with rounded corners on both sides.
    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        // Width left after the gaps, shared equally: a 100 px bar with 5 segments and 4 px gaps
        // gives (100 - 16) / 5 = 16.8 px.
        val segmentWidth = (width.toFloat() - ((segmentNumber - 1) * segmentGapWidth)) / segmentNumber
        val segmentHeight = height.toFloat()
        for (i in 0 until segmentNumber - 1) {
            // With radius 2, the first gap path runs from 14.8 to 22.8, covering the 16.8 to 20.8
            // gap plus the rounded corners.
            val leftStart = segmentWidth - radius + i * (segmentWidth + segmentGapWidth)
            val rightStart = segmentGapWidth + leftStart + radius * 2
            val topLeftCornerRect = getTopCornerRectF(leftStart, 0F)
            val topRightCornerRect = getTopCornerRectF(rightStart, 0F)
            val bottomLeftCornerRect = getBottomCornerRectF(leftStart, segmentHeight)
            val bottomRightCornerRect = getBottomCornerRectF(rightStart, segmentHeight)
            path.moveTo(leftStart, 0F)
            path.arcTo(topLeftCornerRect, 270F, 90F)
            path.lineTo(bottomLeftCornerRect.right, bottomLeftCornerRect.centerY())
            path.arcTo(bottomLeftCornerRect, 0F, 90F)
            path.lineTo(rightStart, segmentHeight)
            path.arcTo(bottomRightCornerRect, 90F, 90F)
            path.lineTo(topRightCornerRect.left, topRightCornerRect.centerY())
            path.arcTo(topRightCornerRect, 180F, 90F)
            path.lineTo(leftStart, 0F)
            canvas.drawPath(path, paint)
            // Clears the path so the next gap does not redraw the earlier ones.
            path.reset()
        }
    }

    private fun getTopCornerRectF(x: Float, y: Float): RectF {
        return RectF(x - radius, y, x + radius, y + radius * 2)
    }

    private fun getBottomCornerRectF(x: Float, y: Float): RectF {
        return RectF(x - radius, y - radius * 2, x + radius, y)
    }
}
