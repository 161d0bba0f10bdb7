// Stands in for AVLoadingIndicatorView's com.wang.avi.Indicator: a Drawable that animates itself while
// started (Animatable). Subclasses draw one frame and say which animators drive it.
package com.wang.avi

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

abstract class Indicator : Drawable(), Animatable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private var animators: List<ValueAnimator>? = null

    /** Area the indicator draws in; follows the drawable's bounds unless set with [setDrawBounds]. */
    protected var drawBounds = Rect()
        private set

    var color: Int
        get() = paint.color
        set(value) {
            paint.color = value
            invalidateSelf()
        }

    init {
        paint.color = 0xFFFFFFFF.toInt()
    }

    fun setDrawBounds(left: Int, top: Int, right: Int, bottom: Int) {
        drawBounds = Rect(left, top, right, bottom)
    }

    protected abstract fun draw(canvas: Canvas, paint: Paint)

    /** The animators that drive the frames; each update redraws. */
    protected abstract fun onCreateAnimators(): List<ValueAnimator>

    override fun draw(canvas: Canvas) = draw(canvas, paint)

    override fun onBoundsChange(bounds: Rect) {
        drawBounds = Rect(bounds)
    }

    override fun start() {
        if (isRunning) return
        animators = onCreateAnimators().onEach { animator ->
            animator.addUpdateListener { invalidateSelf() }
            animator.start()
        }
        invalidateSelf()
    }

    override fun stop() {
        animators?.forEach { it.removeAllUpdateListeners(); it.end() }
        animators = null
    }

    override fun isRunning(): Boolean = animators?.any { it.isStarted } == true

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
