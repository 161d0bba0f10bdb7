/*
 * Logs "Subscribe" at debug level under the given tag, ignoring the Subscription it receives.
 */
package co.syvelix.util

import android.util.Log
import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

class FlowableLogSubscribeConsumer<T>(private val tag: String) : Consumer<Subscription> {
    override fun accept(value: Subscription) {
        Log.d(tag, "Subscribe")
    }
}
