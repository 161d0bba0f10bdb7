// Stands in for AVLoadingIndicatorView (com.wang.avi.AVLoadingIndicatorView): a view that shows an
// animated Indicator drawable inside its padding, animating while it is visible and attached.
package com.wang.avi

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import com.wang.avi.indicators.BallPulseIndicator

/**
 * Draws and animates the indicator inside its padding while attached and shown. With only a
 * Context constructor, it cannot be inflated from layout XML, unlike the library. setIndicator
 * throws on a class name it cannot load, where the library logs an error instead.
 */
class AVLoadingIndicatorView(context: Context) : View(context) {

    private var indicator: Indicator = BallPulseIndicator()
    private var indicatorColor = 0xFFFFFFFF.toInt()

    init {
        indicator.callback = this
    }

    /** A class name in com.wang.avi.indicators (e.g. "BallPulseIndicator") or a full class name. */
    fun setIndicator(indicatorName: String) {
        val className = if ('.' in indicatorName) indicatorName else "com.wang.avi.indicators.$indicatorName"
        val newIndicator = Class.forName(className).getDeclaredConstructor().newInstance() as Indicator
        val wasRunning = indicator.isRunning
        indicator.stop()
        indicator.callback = null
        indicator = newIndicator
        newIndicator.color = indicatorColor
        newIndicator.callback = this
        updateBounds()
        if (wasRunning) newIndicator.start()
        invalidate()
    }

    fun setIndicatorColor(color: Int) {
        indicatorColor = color
        indicator.color = color
    }

    /** Makes the view visible, which starts the animation. */
    fun show() {
        visibility = VISIBLE
        updateAnimation()
    }

    private fun updateAnimation() {
        if (isAttachedToWindow && isShown) indicator.start() else indicator.stop()
    }

    private fun updateBounds() {
        indicator.setBounds(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
    }

    override fun verifyDrawable(who: Drawable): Boolean = who === indicator || super.verifyDrawable(who)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = updateBounds()

    override fun onDraw(canvas: Canvas) = indicator.draw(canvas)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateAnimation()
    }

    override fun onDetachedFromWindow() {
        indicator.stop()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateAnimation()
    }
}
