/*
 * Adapts a Transition's start and end callbacks into an RxJava Observable; each subscription
 * registers its own listener, which removes itself on whichever callback fires first.
 */
package co.syvelix.util

import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import io.reactivex.Observable

// Emits once when the transition next starts, then completes; completes without emitting if it ends first.
fun Transition.nextStart(): Observable<Unit> {
    val observable = Observable.create<Unit> { e ->
        val listener = object : TransitionListenerAdapter() {
            override fun onTransitionStart(transition: Transition) {
                e.onNext(Unit)
                e.onComplete()
                this@nextStart.removeListener(this)
            }

            override fun onTransitionEnd(transition: Transition) {
                e.onComplete()
                this@nextStart.removeListener(this)
            }
        }

        // Disposing before either callback fires detaches the listener, so an abandoned
        // subscription leaves nothing attached to the transition.
        e.setCancellable { this@nextStart.removeListener(listener) }
        this@nextStart.addListener(listener)
    }
    return observable
}
