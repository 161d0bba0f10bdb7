package co.syvelix.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import co.syvelix.R
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.WeakHashMap
import kotlinx.coroutines.Job

private class PopInAnimationBlock(private val thisPopIn: View,
                                  private val animJob: CompletableJob,
                                  private val duration: Long) : () -> Unit {

    override fun invoke() {
        val anim = AnimationUtils.loadAnimation(thisPopIn.context, R.anim.pop_in)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // Runs in animJob, so cancelling that job stops the pending pop-out; nothing runs
                // without a lifecycle owner.
                thisPopIn.getCoroutineLifecycleOwner()?.launch(animJob) {
                    delay(duration)
                    // Skips pop-out when the view was hidden during the delay.
                    if (thisPopIn.visibility == View.VISIBLE) thisPopIn.popOut()
                }
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
        // Made visible before starting so the animation shows.
        thisPopIn.visibility = View.VISIBLE
        thisPopIn.startAnimation(anim)
    }
}

/** Default time in ms a popped-in view stays before it pops out again. */
private const val POP_IN_SHOW_MS = 3000L

private const val POP_OUT_MS = 200L

/**
 * The pending pop-out (or delayed pop-in) of each view, so a new pop-in or [removeAllAnimations]
 * can cancel it.
 */
private val popInJobs = WeakHashMap<View, CompletableJob>()

/**
 * After [startDelay] ms the view pops in (scales up from nothing), stays [duration] ms and then
 * pops out. Any earlier pop-in of the view is cancelled.
 */
fun View.popIn(startDelay: Long = 0L, duration: Long = POP_IN_SHOW_MS) {
    popInJobs.remove(this)?.cancel()
    animate().cancel()
    scaleX = 1f
    scaleY = 1f
    val animJob = Job()
    popInJobs[this] = animJob
    val block = PopInAnimationBlock(this, animJob, duration)
    if (startDelay <= 0L) {
        block()
    } else {
        getCoroutineLifecycleOwner()?.launch(animJob) {
            delay(startDelay)
            block()
        }
    }
}

/**
 * Scales the view down to nothing and leaves it invisible.
 */
fun View.popOut() {
    popInJobs.remove(this)?.cancel()
    clearAnimation()
    animate()
        .scaleX(0f)
        .scaleY(0f)
        .setDuration(POP_OUT_MS)
        .withEndAction {
            visibility = View.INVISIBLE
            scaleX = 1f
            scaleY = 1f
        }
        .start()
}

/**
 * Stops the view's pop-in/pop-out and any running animation, leaving it at full size.
 */
fun View.removeAllAnimations() {
    popInJobs.remove(this)?.cancel()
    clearAnimation()
    animate().cancel()
    scaleX = 1f
    scaleY = 1f
}
