/*
 * Draws a progress ring on a host View: a 300-degree arc that spins until a result is reported,
 * then closes to a full circle while an animated check or cross icon plays. init builds every
 * animator once, and start() resets the colour and icons and runs the endless rotation.
 * showSuccess() or showFailure() records the outcome and builds the icon, then calls stop(), which
 * cancels the rotation. That cancel reaches the spin animator's end listener, which reads
 * isSuccess to pick the ending. draw() reads the shared angle, sweep, paint and icon state that
 * these animators update.
 */
package co.syvelix.sdk.core.internal.ui.common.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import co.syvelix.sdk.core.R
import co.syvelix.sdk.core.internal.helper.ext.color
import co.syvelix.sdk.core.internal.helper.ext.dip
import co.syvelix.sdk.core.internal.helper.ext.dipF
import co.syvelix.sdk.core.internal.helper.ext.setupAnimatedIconDrawable

internal class AnimatedCircularDrawable(
    private val animatedView: View,
    private val borderWidth: Float = animatedView.dipF(4),
    private val arcColor: Int = animatedView.context.color(R.color.co_syvelix_zipActiveBlue)
) : Drawable(), Animatable {

    /**
     * These are assigned only by the setup methods that init calls. The end listener uses the
     * ending animators only when it fires, and by then setupEndingAnimation has already run.
     */
    private lateinit var valueAngleAnimator: ValueAnimator
    private lateinit var endingNoAngleAnimator: ValueAnimator
    private lateinit var endingSweepAngleAnimator: ValueAnimator
    private lateinit var errorColorAnimator: ValueAnimator
    private lateinit var transparentColorAnimator: ValueAnimator

    private var animatedCheckDrawable: AnimatedVectorDrawableCompat? = null
    private var animatedCrossDrawable: AnimatedVectorDrawableCompat? = null

    private val angleInterpolator: Interpolator = LinearInterpolator()
    private val colorInterpolator: Interpolator = LinearInterpolator()

    /**
     * Durations are in milliseconds. minSweepAngle is the arc length in degrees drawn while
     * spinning, and it is also where the closing sweep begins.
     */
    private val angleAnimatorDuration = 1000L
    private val endingAnimatorDuration = 300L
    private val minSweepAngle = 300f

    private val fBounds = RectF()
    private var paint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
        strokeCap = Paint.Cap.ROUND
        color = arcColor
    }

    /**
     * Guards start() and stop() against running twice. While it is true, draw() uses the fixed
     * spinning sweep.
     */
    private var running = false

    /**
     * Read both by the end listener, to choose the ending, and by draw(), to choose the icon.
     */
    private var isSuccess: Boolean = false

    override fun isRunning() = running

    init {
        setupSpinningAnimation()
        setupEndingAnimation()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // The bounds for the arc is the bounds of the drawable inside the border
        // (so the border is drawn inside the circle)
        fBounds.left = bounds.left + borderWidth / 2f + .5f
        fBounds.right = bounds.right - borderWidth / 2f - .5f
        fBounds.top = bounds.top + borderWidth / 2f + .5f
        fBounds.bottom = bounds.bottom - borderWidth / 2f - .5f
    }

    override fun start() {
        if (running) {
            return
        }
        running = true
        // The ending animators may have turned the paint red or transparent, so the colour is
        // restored here. The icons are also cleared so that only the arc draws.
        paint.color = arcColor
        animatedCrossDrawable = null
        animatedCheckDrawable = null
        isSuccess = false
        valueAngleAnimator.start()
    }

    override fun stop() {
        if (!running) return
        running = false
        // Cancelling also calls onAnimationEnd, and that is how the ending animation is started.
        valueAngleAnimator.cancel()
    }

    // showSuccess and showFailure both call stop at the end,
    // so the spinning animation ends if it is still running

    fun showSuccess() {
        // This must be set before stop(), because the end listener reads it to choose the success
        // branch.
        isSuccess = true
        // If create returns null, no check icon is drawn or started. The icon is given the view's
        // width and height.
        animatedCheckDrawable = AnimatedVectorDrawableCompat.create(animatedView.context, R.drawable.co_syvelix_animated_vector_check)?.let {
            it.setupAnimatedIconDrawable(animatedView.width, animatedView.height, parent = animatedView)
        }
        if (running) stop()
    }

    fun showFailure() {
        isSuccess = false
        // The cross gets 11dp of side padding and 9dp of top and bottom padding, inside the view's
        // size.
        animatedCrossDrawable = AnimatedVectorDrawableCompat.create(animatedView.context, R.drawable.co_syvelix_animated_vector_cross)?.let {
            it.setupAnimatedIconDrawable(
                animatedView.width,
                animatedView.height,
                paddingLeft = animatedView.dip(11),
                paddingTop = animatedView.dip(9),
                paddingRight = animatedView.dip(11),
                paddingBottom = animatedView.dip(9),
                parent = animatedView
            )
        }
        // If the ring is not running, stop() is skipped, so no ending animation plays and the icon
        // is not started.
        if (running) stop()
    }

    private var currentGlobalAngleOffset = 0f

    private var currentGlobalAngle = 0f

    private var currentSweepAngle = 0f

    override fun draw(canvas: Canvas) {
        // Draw the arc segment based on the animation progress

        val startAngle: Float = currentGlobalAngle - currentGlobalAngleOffset
        // While spinning, the sweep is always 300. After stop, it follows currentSweepAngle, which
        // the ending animator moves from 300 to 360 to close the circle.
        val sweepAngle: Float = if (running) minSweepAngle else currentSweepAngle

        canvas.drawArc(fBounds, startAngle, sweepAngle, false, paint)

        // Only one icon is drawn, chosen by the outcome. A null icon is skipped.
        with(if (isSuccess) animatedCheckDrawable else animatedCrossDrawable) {
            this?.draw(canvas)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    private fun setupSpinningAnimation() {
        // A linear 0 to 360 over 1000ms that restarts forever, giving one turn per second. For
        // example, at 250ms the angle is 90.
        valueAngleAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
            interpolator = angleInterpolator
            duration = angleAnimatorDuration
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener {
                currentGlobalAngle = it.animatedValue as Float
                animatedView.invalidate() // invalidate the view so onDraw is called
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (isSuccess) {
                        playSound()
                        AnimatorSet().apply {
                            // The set's duration overrides its child's, so the arc turns
                            // transparent almost at once. Over the next second its sweep closes,
                            // as the check icon starts.
                            duration = 1
                            play(transparentColorAnimator)
                            start()
                        }
                        AnimatorSet().apply {
                            duration = 1000
                            play(endingSweepAngleAnimator)
                            start()
                        }
                        animatedCheckDrawable?.start()
                    } else {
                        // On failure, over 300ms, the arc closes to 360 while its colour fades
                        // from arcColor to the error red.
                        AnimatorSet().apply {
                            duration = endingAnimatorDuration
                            playTogether(endingSweepAngleAnimator, errorColorAnimator)
                            start()
                        }
                        animatedCrossDrawable?.start()
                    }
                }
            })
        }
    }

    private fun setupEndingAnimation() {
        endingNoAngleAnimator = ValueAnimator.ofFloat(minSweepAngle, 360f).apply {
            interpolator = angleInterpolator
            addUpdateListener {
                currentSweepAngle = 360f
                animatedView.postInvalidate()
            }
        }
        // Writes the interpolated sweep that draw() uses after stopping.
        endingSweepAngleAnimator = ValueAnimator.ofFloat(minSweepAngle, 360f).apply {
            interpolator = angleInterpolator
            addUpdateListener {
                currentSweepAngle = it.animatedValue as Float
                animatedView.postInvalidate()
            }
        }
        // ArgbEvaluator blends the two colours channel by channel, and each step is written into
        // the shared paint.
        errorColorAnimator = ValueAnimator.ofObject(
            ArgbEvaluator(),
            arcColor,
            animatedView.context.color(R.color.co_syvelix_zipErrorRed)
        ).apply {
            interpolator = colorInterpolator
            addUpdateListener {
                paint.color = it.animatedValue as Int
                animatedView.postInvalidate()
            }
        }
        transparentColorAnimator = ValueAnimator.ofObject(
            ArgbEvaluator(),
            arcColor,
            animatedView.context.color(R.color.co_syvelix_zipTransparent)
        ).apply {
            interpolator = colorInterpolator
            addUpdateListener {
                paint.color = it.animatedValue as Int
                animatedView.postInvalidate()
            }
        }
    }

    private fun playSound() {
        // create returns null if the sound cannot be loaded, and then only the haptic runs. The
        // player releases itself when playback completes.
        MediaPlayer.create(animatedView.context, R.raw.co_syvelix_success_sound)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
        // Haptics are enabled on the view before the virtual-key feedback is performed.
        animatedView.isHapticFeedbackEnabled = true
        animatedView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
