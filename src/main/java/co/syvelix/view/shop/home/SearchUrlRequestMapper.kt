/*
 * Turns each Unit event into a WebViewRequest for ShopsWebFragment.SEARCH_URL, ignoring the event
 * itself.
 */
package co.syvelix.view.shop.home

import co.syvelix.data.model.webview.WebViewRequest
import co.syvelix.view.shop.browser.ShopsWebFragment

import io.reactivex.functions.Function

object SearchUrlRequestMapper : Function<Unit, WebViewRequest> {
	override fun apply(t: Unit): WebViewRequest = WebViewRequest(ShopsWebFragment.SEARCH_URL)
}
