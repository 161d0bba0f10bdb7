/*
 * Stores a lookup table that turns an OpenType into a small integer, so callers can branch on it
 * by index.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.contentful.explore.OpenType

// Branch index for each OpenType, used when DashboardFragment switches on it.
object OpenTypeMappings {
    @JvmField
    val openTypeMapping = IntArray(OpenType.values().size).apply {
        this[OpenType.NativeApp.ordinal] = 1
        this[OpenType.ExternalBrowser.ordinal] = 2
        this[OpenType.NativeBrowser.ordinal] = 3
        this[OpenType.BasicNativeBrowser.ordinal] = 4
        this[OpenType.InternalBrowser.ordinal] = 5
        this[OpenType.WebView.ordinal] = 6
        this[OpenType.Unknown.ordinal] = 7
    }
}
