/*
 * Sets a Lottie view's frame range and looping, and can run a callback once when playback ends. It
 * does not start playback; the caller still has to play the returned view.
 */
package co.syvelix.view.tapandzip.repayments

import android.animation.Animator

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

/**
 * Defaults play from the current frame to the last frame. The view is returned for chaining.
 */
fun setupAnimation(
    animation: LottieAnimationView,
    loop: Boolean = false,
    startFrame: Int = animation.frame,
    endFrame: Int = animation.maxFrame.toInt(),
    onAnimationSuccess: (() -> Unit)? = null
): LottieAnimationView {
    val animationView = animation

    animationView.setMinAndMaxFrame(startFrame, endFrame)
    // Zero extra repeats gives a single pass from startFrame to endFrame, while INFINITE keeps
    // looping.
    animationView.repeatCount = if (loop) LottieDrawable.INFINITE else 0

    onAnimationSuccess?.let {
        animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) = Unit
            override fun onAnimationEnd(animation: Animator?) {
                // The listener removes itself before calling back, so the callback runs only on
                // the first end and not on later runs of the same view.
                animationView.removeAnimatorListener(this)
                onAnimationSuccess.invoke()
            }

            override fun onAnimationCancel(animation: Animator?) = Unit
            override fun onAnimationStart(animation: Animator?) = Unit
        })
    }

    return animationView
}
