/*
 * Drives view animations and layout transitions, and lets a coroutine wait for an animator. Every
 * view animation obtains its AnimatorSet from getAnimationSet, which keeps the set in the view's
 * tag. Starting a new animation on a view therefore cancels any earlier set still running on it.
 * The LayoutTransition helpers always disable all five transition types before enabling the ones
 * asked for.
 */
package co.syvelix.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import co.syvelix.R
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Disables the view before shrinking so it stops taking input. Visibility is left unchanged, so
 * the view keeps its layout space at scale 0.
 */
internal inline fun View.hideShrinkAnim(interpolator: Interpolator = AccelerateInterpolator(), duration: Long = 200L) {
    isEnabled = false
    getAnimationSet().apply {
        val shrinkHeight = ObjectAnimator.ofFloat(this@hideShrinkAnim, "scaleX", 0f)
        val shrinkWidth = ObjectAnimator.ofFloat(this@hideShrinkAnim, "scaleY", 0f)
        this.duration = duration
        this.interpolator = interpolator
        // Both animators are added to the same set, so they start at the same time.
        this.playTogether(shrinkHeight)
        this.playTogether(shrinkWidth)
        this.start()
    }
}

/**
 * Visibility and enabled state are set before growing, so the view is shown and usable as it
 * scales back to 1.
 */
internal inline fun View.showGrowAnim(interpolator: Interpolator = AccelerateInterpolator(), duration: Long = 200L) {
    visibility = View.VISIBLE
    isEnabled = true
    getAnimationSet().apply {
        val growHeight = ObjectAnimator.ofFloat(this@showGrowAnim, "scaleX", 1f)
        val growWidth = ObjectAnimator.ofFloat(this@showGrowAnim, "scaleY", 1f)
        this.duration = duration
        this.interpolator = interpolator
        this.playTogether(growHeight)
        this.playTogether(growWidth)
        this.start()
    }
}

/**
 * Fading in makes the view visible straight after start. Fading out hides it as INVISIBLE only at
 * the end, so it keeps its layout space.
 */
internal fun View.fadeAnim(fadeIn: Boolean, interpolator: Interpolator? = LinearInterpolator(), duration: Long = 1000L, startDelay: Long = 0L) {
    val willFadeOut = !fadeIn
    getAnimationSet().apply {
        val fadeAnim = ObjectAnimator.ofFloat(this@fadeAnim, "alpha", if (fadeIn) 1f else 0f)
        play(fadeAnim)
        this.interpolator = interpolator
        this.duration = duration
        this.startDelay = startDelay
        this.start()
        if (fadeIn) this@fadeAnim.visibility = View.VISIBLE
        // Cancelling a started AnimatorSet also calls onAnimationEnd, so a fade-out cut short by a
        // new animation still sets INVISIBLE. A following fade-in sets VISIBLE after that cancel,
        // so the view ends visible.
        if (willFadeOut) {
            this.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    this@fadeAnim.visibility = View.INVISIBLE
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
        }
    }
}

/**
 * Cancels the `AnimatorSet` tagged on the receiver view if it has been started (including during its start delay),
 * then tags the view with a new `AnimatorSet`.
 * @return The newly created AnimatorSet to use in the invoking receiver function.
 */
private fun View.getAnimationSet(): AnimatorSet {
    (getTag(R.id.animation_tag) as? AnimatorSet)?.let { if (it.isStarted) it.cancel() }
    // Tagging the new set lets the next call on this view find and cancel it.
    return AnimatorSet().apply {
        setTag(R.id.animation_tag, this)
    }
}

internal fun LayoutTransition.disableAllTransitionType() {
    disableTransitionType(LayoutTransition.APPEARING)
    disableTransitionType(LayoutTransition.CHANGE_APPEARING)
    disableTransitionType(LayoutTransition.CHANGING)
    disableTransitionType(LayoutTransition.DISAPPEARING)
    disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
}

/**
 * Calling disableAllTransitionType first leaves exactly the given type enabled.
 */
internal fun LayoutTransition.onlyEnableTransitionType(transitionType: Int) {
    disableAllTransitionType()
    enableTransitionType(transitionType)
}

/**
 * With no arguments, every transition type stays disabled.
 */
internal fun LayoutTransition.enableTransitionTypes(vararg transitionTypes: Int) {
    disableAllTransitionType()
    transitionTypes.forEach {
        enableTransitionType(it)
    }
}

/**
 * Await for an animation to end before continuing.
 *
 * Resumes when the animation ends successfully.
 * Cancels the coroutine if the animation was cancelled.
 */
internal suspend fun Animator.awaitEnd(): Unit = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    addListener(object : AnimatorListenerAdapter() {
        // The flag is needed because a cancelled animator still calls onAnimationEnd after
        // onAnimationCancel.
        private var endedSuccessfully = true
        override fun onAnimationCancel(animation: Animator) {
            endedSuccessfully = false
        }

        override fun onAnimationEnd(animation: Animator) {
            // Removing the listener keeps it from firing again if the animator is reused.
            animation.removeListener(this)
            // The coroutine may already be cancelled, since invokeOnCancellation cancels the
            // animator, which then reaches onAnimationEnd.
            if (cont.isActive) {
                if (endedSuccessfully) {
                    cont.resume(Unit) { }
                } else {
                    cont.cancel()
                }
            }
        }
    })
}
