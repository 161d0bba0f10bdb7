/*
 * Holds remote configuration for web-view flows: sign-in and sign-up settings, nav items,
 * messaging models, a search URL, referral intervals, card persist time and Tap and Zip content.
 * Its one method builds a WebViewRequest from two parts of this state, the nav item list and a
 * preference flag.
 */
package co.syvelix.data.model.webview

import co.syvelix.data.model.pojo.deals.DealsMessagingModel
import co.syvelix.data.model.pojo.tapandzip.TapAndZipContentExperimentModel
import co.syvelix.data.model.pojo.vcn.VCNMessagingErrorsModel
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.RemotePreferences
import co.syvelix.util.firstItem

data class WebProperties(
    val preferences: RemotePreferences,
    val signInProperties: SignInProperties,
    val signUpProperties: SignUpProperties,
    val webViewNavItems: List<WebViewNavItem>,
    val vcnMessages: VCNMessagingErrorsModel,
    val googleSearchUrl: String,
    val referralInvitesInterval: List<Int>,
    val dealsMessagingModel: DealsMessagingModel,
    val generatedCardPersistTimeMinutes: Int,
    val tapAndZipContent: TapAndZipContentExperimentModel,
) {
    fun getWebViewRequest(
        productType: ProductType,
        webViewNavItemType: WebViewNavItemType,
    ): WebViewRequest {
        // Pairs the item that firstItem picks from webViewNavItems for this product and type with
        // the shouldOpenInProgressAppInWebView preference.
        return WebViewRequest(
            webViewNavItems.firstItem(productType, webViewNavItemType),
            preferences.shouldOpenInProgressAppInWebView,
        )
    }
}
