/*
 * Logs each backpressure request amount as "Request n" at debug level under the given tag.
 */
package co.syvelix.util

import android.util.Log
import io.reactivex.functions.LongConsumer

class FlowableLogRequestConsumer(private val tag: String) : LongConsumer {
    override fun accept(n: Long) {
        Log.d(tag, "Request $n")
    }
}
