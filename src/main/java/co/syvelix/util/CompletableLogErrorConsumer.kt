/*
 * Logs a non-null throwable at error level, or "Complete" at debug level when given null.
 */
package co.syvelix.util

import android.util.Log
import io.reactivex.functions.Consumer

class CompletableLogErrorConsumer<T>(private val tag: String) : Consumer<Throwable> {
    override fun accept(value: Throwable?) {
        value?.let {
            Log.e(tag, "Error $it")
        } ?: run {
            Log.d(tag, "Complete")
        }
    }
}
