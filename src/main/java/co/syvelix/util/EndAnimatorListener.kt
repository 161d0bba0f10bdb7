package co.syvelix.util

import android.animation.Animator

/**
 * An Animator.AnimatorListener for when only the end matters: the other callbacks do nothing.
 */
abstract class EndAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
