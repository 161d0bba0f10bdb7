/*
 * Logs each stream notification under the given tag: values at debug level, errors at error level,
 * and anything else as "Complete".
 */
package co.syvelix.util

import android.util.Log
import io.reactivex.Notification
import io.reactivex.functions.Consumer

class FlowableLogNotificationConsumer<T>(
    private val tag: String,
    private val truncate: Boolean
) : Consumer<Notification<T>> {

    override fun accept(value: Notification<T>) {
        when {
            // With truncate set, only the first 100 characters of the value's string form are
            // logged, so a 250-character string loses 150.
            value.isOnNext -> Log.d(
                tag,
                "Next ${if (truncate) value.value.toString().take(100) else value.value.toString()}"
            )
            value.isOnError -> Log.e(tag, "Error ${value.error}")
            else -> Log.d(tag, "Complete")
        }
    }
}
