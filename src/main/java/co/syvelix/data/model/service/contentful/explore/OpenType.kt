/*
 * Lists browser, web view and native app targets, plus an Unknown value.
 */
package co.syvelix.data.model.service.contentful.explore

enum class OpenType {
    ExternalBrowser,
    InternalBrowser,
    NativeBrowser,
    BasicNativeBrowser,
    WebView,
    NativeApp,
    Unknown
}
