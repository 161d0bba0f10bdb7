/*
 * Logs "Cancel" at debug level under the given tag when run.
 */
package co.syvelix.util

import android.util.Log
import io.reactivex.functions.Action

class FlowableLogCancelAction(private val tag: String) : Action {
    override fun run() {
        Log.d(tag, "Cancel")
    }
}
