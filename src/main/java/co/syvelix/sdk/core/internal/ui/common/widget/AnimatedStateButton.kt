/*
 * Turns a MaterialButton into a round loading indicator and back. start() saves the current width,
 * text, corner radius, tint and enabled state, then animates the width down to the height and the
 * corner radius to half the height at the same time. When that morph ends without being cancelled,
 * it fades the tint. onDraw draws the spinner only while the state is PROGRESS and no morph is
 * running, and creates the drawable on the first such draw. reset() cancels the running animators,
 * animates back to the saved values, and restores the text and clickability once the animation
 * ends.
 */
package co.syvelix.sdk.core.internal.ui.common.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator

import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.sdk.core.R
import co.syvelix.sdk.core.internal.helper.ext.color
import co.syvelix.sdk.core.internal.helper.ext.forceRefreshEnableState
import co.syvelix.sdk.core.internal.helper.ext.setupAnimatedIconDrawable
import co.syvelix.sdk.core.internal.helper.ext.themeColor

import com.google.android.material.button.MaterialButton

internal class AnimatedStateButton : MaterialButton {

    enum class AnimatedLoadingState {
        IDLE,
        PROGRESS,
    }

    /**
     * reset() reads this only when the state is not IDLE, and only start() leaves IDLE, so this is
     * set by then.
     */
    private lateinit var morphingAnimatorSet: AnimatorSet
    private var tintAnimator: ValueAnimator? = null
    private var animatedCircularDrawable: AnimatedCircularDrawable? = null

    private var state: AnimatedLoadingState = AnimatedLoadingState.IDLE
    private var initBackgroundTint: ColorStateList? = null // initial background color before applying morphing & loading
    private var initText: String = text.toString() // initial button text before showing the loading indicator
    /**
     * A view's width is 0 before layout, so start() overwrites this with the measured width.
     */
    private var initWidth: Int = width // initial view width before applying morphing & loading
    private var isMorphingInProgress: Boolean = false
    private var initCornerRadius: Int = cornerRadius // initial corner radius before applying morphing & loading
    private var initEnabledState = false
    private val loadingCircleColor =
        context.color(R.color.co_syvelix_zipActiveBlue) // background color the button fades to while loading
    /**
     * With the mask 0x1EFFFFFF the RGB channels stay as they are and the alpha is ANDed with 0x1E,
     * so an opaque color ends up with alpha 0x1E (30 of 255).
     */
    private val displayingBgColor: Int
        get() =
            if (isEnabled) {
                context.themeColor(co.syvelix.sdk.core.R.attr.colorPrimary)
            } else {
                context.themeColor(R.attr.co_syvelix_colorOnSecondaryVariant).and(0x1EFFFFFF)
            }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    fun start() {
        // A second start() while loading would overwrite the saved width and text with the
        // shrunken values.
        if (state == AnimatedLoadingState.PROGRESS) return
        initWidth = width
        initText = text.toString()
        initCornerRadius = cornerRadius
        // A 320×48 button morphs to 48 wide with radius 24, which makes a circle.
        val newWidth = height
        val newCornerRadius = newWidth / 2

        // ObjectAnimator drives this by calling setCornerRadius on the background drawable.
        val cornerAnimation = ObjectAnimator.ofFloat(background, "cornerRadius", initCornerRadius.toFloat(), newCornerRadius.toFloat())

        initBackgroundTint = backgroundTintList
        initEnabledState = isEnabled
        val backgroundColorAnimator =
            ValueAnimator.ofObject(ArgbEvaluator(), displayingBgColor, loadingCircleColor, Color.WHITE).apply {
                interpolator = LinearInterpolator()
                duration = 100
                addUpdateListener { animator -> backgroundTintList = ColorStateList.valueOf(animator.animatedValue as Int) }
            }

        val widthAnimation =
            ValueAnimator.ofInt(initWidth, newWidth).apply {
                addUpdateListener { valueAnimator ->
                    if (this@AnimatedStateButton.parent is ConstraintLayout) {
                        val lp = this@AnimatedStateButton.layoutParams as ConstraintLayout.LayoutParams
                        lp.width = valueAnimator.animatedValue as Int
                        // Assigning layoutParams again requests a new layout, so each animated
                        // width is applied.
                        this@AnimatedStateButton.layoutParams = lp
                    } else {
                        val lp = this@AnimatedStateButton.layoutParams
                        lp.width = valueAnimator.animatedValue as Int
                        this@AnimatedStateButton.layoutParams = lp
                    }
                }
            }

        // Clearing the text first stops it from being squeezed as the width shrinks. The morphing
        // flag keeps onDraw from drawing the spinner until the shape is round.
        setButtonState()
        isMorphingInProgress = true
        morphingAnimatorSet =
            AnimatorSet().apply {
                duration = 300
                playTogether(widthAnimation, cornerAnimation)
                addListener(
                    object : AnimatorListenerAdapter() {
                        // onAnimationEnd also fires after cancel(), so without this flag a reset()
                        // in the middle of the morph would still start the tint fade.
                        private var isCancelled = false

                        override fun onAnimationCancel(animation: Animator) {
                            isCancelled = true
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            if (isCancelled) return
                            // Kept so that reset() can cancel the fade.
                            tintAnimator = backgroundColorAnimator
                            backgroundColorAnimator.start()
                            isMorphingInProgress = false
                        }
                    },
                )
            }

        morphingAnimatorSet.start()
    }

    fun succeed() {
        // Does nothing until onDraw has created the drawable.
        animatedCircularDrawable?.showSuccess()
    }

    fun fail() {
        animatedCircularDrawable?.showFailure()
    }

    fun pause() {
        // If reset() later finds alpha at 0, it fades the button back in.
        ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
            duration = 50
            interpolator = AccelerateInterpolator()
            start()
        }
    }

    fun resume() {
        ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
            duration = 25
            interpolator = AccelerateInterpolator()
            start()
        }
    }

    fun reset() {
        if (state == AnimatedLoadingState.IDLE) return

        // The listener from start() sees the cancel and skips its tint fade.
        morphingAnimatorSet.cancel()
        tintAnimator?.cancel()
        tintAnimator = null

        // Dropping the drawable makes the next loading cycle create a new one.
        animatedCircularDrawable = null

        val animatorList = mutableListOf<Animator>()
        val newWidth = initWidth
        val newCornerRadius = initCornerRadius

        // Starting from the current radius instead of the circle radius gives a smooth reverse if
        // the morph was still running.
        val cornerAnimation = ObjectAnimator.ofFloat(background, "cornerRadius", cornerRadius.toFloat(), newCornerRadius.toFloat())
        animatorList.add(cornerAnimation)

        val widthAnimation =
            ValueAnimator.ofInt(width, newWidth).apply {
                // The corner animation has no duration of its own and the set sets none, so it
                // keeps ValueAnimator's 300 ms default.
                duration = 170
                addUpdateListener { valueAnimator ->
                    if (this@AnimatedStateButton.parent is ConstraintLayout) {
                        val lp = this@AnimatedStateButton.layoutParams as ConstraintLayout.LayoutParams
                        lp.width = valueAnimator.animatedValue as Int
                        this@AnimatedStateButton.layoutParams = lp
                    } else {
                        val lp = this@AnimatedStateButton.layoutParams
                        lp.width = valueAnimator.animatedValue as Int
                        this@AnimatedStateButton.layoutParams = lp
                    }
                }
            }
        animatorList.add(widthAnimation)

        // The tint comes back at once, without an animation.
        backgroundTintList = initBackgroundTint
        // Force refresh the enable state if it changed since loading started
        if (isEnabled != initEnabledState) forceRefreshEnableState()

        if (alpha == 0f) {
            ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
                duration = 150
                interpolator = AccelerateInterpolator()
                animatorList.add(this)
            }
        }

        // The state stays PROGRESS until the end listener runs. This flag stops onDraw from
        // creating a new spinner during the shrink-back, and start() returns early during this
        // time.
        isMorphingInProgress = true

        AnimatorSet().apply {
            playTogether(animatorList)
            addListener(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Puts back the saved text, sets IDLE and makes the button clickable
                        // again.
                        setButtonState(isShrunk = false)
                        isMorphingInProgress = false
                    }
                },
            )
            morphingAnimatorSet = this
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (state == AnimatedLoadingState.PROGRESS && !isMorphingInProgress) {
            drawIndeterminateProgress(canvas)
        }
    }

    private fun drawIndeterminateProgress(canvas: Canvas) {
        // The first call only creates and starts the drawable, so nothing is drawn on that frame.
        if (animatedCircularDrawable != null) {
            animatedCircularDrawable?.draw(canvas)
        } else {
            val drawable =
                AnimatedCircularDrawable(this).setupAnimatedIconDrawable(
                    width,
                    height,
                )
            drawable.start()
            animatedCircularDrawable = drawable
        }
    }

    private fun setButtonState(isShrunk: Boolean = true) {
        state = if (isShrunk) AnimatedLoadingState.PROGRESS else AnimatedLoadingState.IDLE
        text = if (isShrunk) null else initText
        // Blocks clicks while loading and allows them again when idle.
        isClickable = !isShrunk
    }
}
