/*
 * Wraps each URL string, unchanged, in a WebViewRequest; no validation happens here.
 */
package co.syvelix.view.shop.home

import co.syvelix.data.model.webview.WebViewRequest

import io.reactivex.functions.Function

object UrlToWebViewRequest : Function<String, WebViewRequest> {
	override fun apply(url: String): WebViewRequest = WebViewRequest(url)
}
