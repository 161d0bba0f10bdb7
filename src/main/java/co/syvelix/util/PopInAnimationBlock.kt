package co.syvelix.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import co.syvelix.R
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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
