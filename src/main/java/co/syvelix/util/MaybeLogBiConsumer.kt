/*
 * Logs a Maybe's outcome at debug level: "Complete" when both arguments are null, otherwise the
 * success if non-null, else the error.
 */
package co.syvelix.util

import android.util.Log
import io.reactivex.functions.BiConsumer

class MaybeLogBiConsumer(private val tag: String) : BiConsumer<Any?, Throwable?> {
    override fun accept(success: Any?, error: Throwable?) {
        when {
            success == null && error == null -> Log.d(tag, "Complete")
            success != null -> Log.d(tag, "Success $success")
            error != null -> Log.d(tag, "Error $error")
        }
    }
}
