// Stands in for AVLoadingIndicatorView's com.wang.avi.indicators.BallPulseIndicator: three dots in a row
// that shrink and grow one after another.
package com.wang.avi.indicators

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import com.wang.avi.Indicator

class BallPulseIndicator : Indicator() {

    private val scales = floatArrayOf(1f, 1f, 1f)

    override fun draw(canvas: Canvas, paint: Paint) {
        val bounds = drawBounds
        val spacing = 4f
        val radius = (minOf(bounds.width(), bounds.height()) - spacing * 2) / 6
        val cy = bounds.exactCenterY()
        val x0 = bounds.exactCenterX() - radius * 2 - spacing
        for (i in 0..2) {
            canvas.drawCircle(x0 + i * (radius * 2 + spacing), cy, radius * scales[i], paint)
        }
    }

    override fun onCreateAnimators(): List<ValueAnimator> = (0..2).map { i ->
        ValueAnimator.ofFloat(1f, 0.3f, 1f).apply {
            duration = 750
            repeatCount = ValueAnimator.INFINITE
            startDelay = 120L * (i + 1)
            addUpdateListener { scales[i] = it.animatedValue as Float }
        }
    }
}
