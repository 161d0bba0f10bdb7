/*
 * Describes one web-view destination parsed from JSON, where the JSON key "name" fills type.
 */
package co.syvelix.data.model.webview

import co.syvelix.data.model.service.ProductType
import com.squareup.moshi.Json

data class WebViewNavItem(
    @Json(name = "name") val type: WebViewNavItemType,
    var url: String,
    val needAuthentication: Boolean = false,
    var product: ProductType? = null,
) {
    /**
     * Because it is declared outside the constructor, equals, hashCode, toString and copy ignore
     * it, and a copy starts with a fresh empty list.
     */
    val handoffs: MutableList<Handoff> = arrayListOf()
}
