/*
 * Lets page script pass a JSON string to an optional HandoffCallbackHandler: callback logs the
 * payload at debug level, forwards it, and logs any exception as non-fatal instead of rethrowing.
 */
package co.syvelix.view.webview

import android.util.Log
import android.webkit.JavascriptInterface

import co.syvelix.util.logNonFatalException

class HandoffJSBridge(override val handler: HandoffCallbackHandler? = null) : AndroidJavascriptBridge {

    interface HandoffCallbackHandler : CallbackHandler {
        fun handleHandoffCallback(handoffJSON: String)
    }

    @JavascriptInterface
    fun callback(handoffJSON: String) {
        try {
            Log.d(javaClass.simpleName, "Handoff callback from the bridge. \n $handoffJSON")
            handler?.handleHandoffCallback(handoffJSON)
        } catch (e: Exception) {
            logNonFatalException(e)
        }
    }
}
