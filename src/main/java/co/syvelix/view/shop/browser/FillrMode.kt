/*
 * Lists the four Fillr modes, each paired with a display label.
 */
package co.syvelix.view.shop.browser

enum class FillrMode(val description: String) {
    OFF("Fillr: Off"),
    CONDITIONAL_ON("Fillr: Non-Zip-Merchant On & Proxy: Off"),
    ON("Fillr: On & Proxy: Off"),
    PROXY_ON("Fillr: On & Proxy: On")
}
