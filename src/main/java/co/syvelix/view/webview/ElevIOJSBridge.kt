/*
 * Exposes JavaScript-callable methods that forward to an optional ElevIOCallbackHandler. Getters
 * return the handler's strings, while close and dismissLoader launch coroutines through the
 * handler. Each method logs any caught exception as non-fatal and returns null, which is also the
 * result when there is no handler.
 */
package co.syvelix.view.webview

import android.webkit.JavascriptInterface

import co.syvelix.util.CoroutineLifecycleOwner
import co.syvelix.util.logNonFatalException

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ElevIOJSBridge(override val handler: ElevIOCallbackHandler? = null) : AndroidJavascriptBridge {

    interface ElevIOCallbackHandler : CallbackHandler, CoroutineLifecycleOwner {
        fun getElevioUserDataStr(): String
        fun getZendeskUserDataStr(): String
        fun getNavigationDataStr(): String
        fun closeElevioWindow()
        fun dismissLoader()
    }

    @JavascriptInterface
    fun close(): Job? = try {
        handler?.run {
            // The window is closed in a launched coroutine. The try only covers the launch call
            // itself, not failures inside the coroutine.
            launch {
                closeElevioWindow()
            }
        }
    } catch (e: Exception) {
        logNonFatalException(e)
        null
    }

    @JavascriptInterface
    fun getUserData(): String? = try {
        handler?.getElevioUserDataStr()
    } catch (e: Exception) {
        logNonFatalException(e)
        null
    }

    @JavascriptInterface
    fun getZendeskUserData(): String? = try {
        handler?.getZendeskUserDataStr()
    } catch (e: Exception) {
        logNonFatalException(e)
        null
    }

    @JavascriptInterface
    fun getNavigation(): String? = try {
        handler?.getNavigationDataStr()
    } catch (e: Exception) {
        logNonFatalException(e)
        null
    }

    @JavascriptInterface
    fun dismissLoader(): Job? = try {
        handler?.run {
            launch {
                // This resolves to the handler's dismissLoader, not this bridge method, because
                // run makes the handler the nearer receiver.
                dismissLoader()
            }
        }
    } catch (e: Exception) {
        logNonFatalException(e)
        null
    }
}
