/*
 * Bundles product, nav item type, a 200 ms default delay and an optional prebuilt request.
 */
package co.syvelix.data.model.webview

import co.syvelix.data.model.service.ProductType

data class WebViewNavParams(
    val product: ProductType,
    val webViewNavItemType: WebViewNavItemType,
    val delayMilliseconds: Long = 200,
    val webViewRequest: WebViewRequest? = null,
)
