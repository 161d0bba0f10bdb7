/*
 * Loads each received URL into the wrapped ZipWebView by calling its loadUrl.
 */
package co.syvelix.view.shop.browser

import co.syvelix.view.webview.ZipWebView

class ZipWebViewLoadUrl(private val view: ZipWebView) : Function1<String, Unit> {
    override fun invoke(url: String) {
        view.loadUrl(url)
    }
}
