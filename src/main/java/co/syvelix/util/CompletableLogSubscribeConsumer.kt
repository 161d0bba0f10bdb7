/*
 * Logs "Subscribe" at debug level under the given tag, ignoring the Disposable it receives.
 */
package co.syvelix.util

import android.util.Log
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class CompletableLogSubscribeConsumer<T>(private val tag: String) : Consumer<Disposable> {
    override fun accept(value: Disposable) {
        Log.d(tag, "Subscribe")
    }
}
