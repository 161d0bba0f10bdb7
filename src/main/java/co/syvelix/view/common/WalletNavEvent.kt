package co.syvelix.view.common

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractFragment

/**
 * [UiEvent] for triggering navigation within the Wallet.
 * When a [UiEventTrackingModel] is supplied, its page, value and label are tracked instead of the
 * product and nav item tracking names.
 */
data class WalletNavEvent(
    val product: ProductType,
    val webViewNavItemType: WebViewNavItemType,
    val trackingModel: UiEventTrackingModel? = null,
) : UiEvent() {
    /**
     * Exactly one tracking event is logged per run, then navigation is pushed on both paths.
     */
    override val action: AbstractFragment.() -> Unit = {
        if (trackingModel != null) {
            // The tracking model replaces only what gets logged; navigation below still uses the
            // product and nav item.
            logEvent(
                page = trackingModel.page,
                value = trackingModel.value,
                label = trackingModel.label,
            )
        } else {
            // With no tracking model, the product's tracking name is logged and the nav item's
            // name is used as the label.
            logEvent(
                account = product.trackingName,
                label = webViewNavItemType.trackingName,
            )
        }
        nav.productWebViewNavigationSubject.onNext(WebViewNavParams(product, webViewNavItemType))
    }
}
