/*
 * Common contract for JavaScript bridge objects, each with an optional callback handler.
 */
package co.syvelix.view.webview

interface AndroidJavascriptBridge {
    val handler: CallbackHandler?
}
