/*
 * Publishes the window insets a view receives as an Observable. Subscribing installs a listener
 * that emits insets unless rectEquals matches them to the last emitted value, still hands them to
 * the view's default handling, and is removed on dispose; insets are then requested at once.
 */
package co.syvelix.util

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import io.reactivex.ObservableEmitter
import io.reactivex.Observable

private class SystemWindowInsetsListener(private val emitter: ObservableEmitter<WindowInsetsCompat>) : OnApplyWindowInsetsListener {

    var lastInsets: WindowInsetsCompat? = null

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (!insets.rectEquals(lastInsets)) {
            lastInsets = insets
            emitter.onNext(insets)
        }

        // Passing the insets on keeps the view's own inset handling working alongside the
        // listener.
        return ViewCompat.onApplyWindowInsets(v, insets)
    }
}

/**
 * The system window insets the view receives, each time they change; listening ends when the
 * subscription is disposed.
 */
fun View.systemWindowInsets(): Observable<WindowInsetsCompat> =
    Observable.create<WindowInsetsCompat> { emitter ->
        ViewCompat.setOnApplyWindowInsetsListener(this, SystemWindowInsetsListener(emitter))
        emitter.setCancellable { ViewCompat.setOnApplyWindowInsetsListener(this, null) }
        // Requested after the listener is set, so the dispatch it causes reaches it.
        ViewCompat.requestApplyInsets(this)
    }
