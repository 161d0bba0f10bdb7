/*
 * Converts a web-properties service response into the app's WebProperties model and expands its
 * navigation links per product. The original links are kept. Each link then gets a host-prefixed
 * copy for every supported product, carrying copies of the event handoffs whose link matches it.
 * All other response fields pass straight through.
 */
package co.syvelix.data.repository

import android.app.Application
import co.syvelix.R
import co.syvelix.data.model.Event
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.WebPropertiesResponse
import co.syvelix.data.model.webview.HandoffError
import co.syvelix.data.model.webview.WebProperties
import co.syvelix.data.model.webview.WebViewNavItem
import co.syvelix.util.UnsupportedAccountTypeException

fun WebPropertiesResponse.toWebProperties(application: Application): WebProperties {
    val webLinks = arrayListOf<WebViewNavItem>()
    val zipPayHost = application.getString(R.string.zip_pay_host)
    val zipMoneyHost = application.getString(R.string.zip_money_host)
    // Unprefixed links come first, so with 2 links and 2 supported products the list ends with 2 +
    // 4 = 6 items.
    webLinks.addAll(this.webLinks)

    // Each link is also added once per supported product, prefixed with that product's host
    this.webLinks.forEach { navItem ->
        ProductType.supportedValues().forEach { productType ->
            val host = when (productType) {
                ProductType.ZIP_PAY -> zipPayHost
                ProductType.ZIP_MONEY -> zipMoneyHost
                else -> throw UnsupportedAccountTypeException()
            }
            val productNavItem = WebViewNavItem(
                type = navItem.type,
                url = host + navItem.url,
                product = productType
            )
            // Matching uses the link's unprefixed url, so a handoff's link must equal the relative
            // path from the response, not the host-prefixed url.
            this@toWebProperties.eventHandoffs
                .filter { navItem.url == it.link }
                .forEach { handoff ->
                    productNavItem.handoffs.add(handoff.copy())
                    // Every handoff on this item is stamped with the current product and a
                    // general-error HandoffError; copying first leaves the response's own handoff
                    // objects unchanged.
                    for (productHandoff in productNavItem.handoffs) {
                        productHandoff.product = productType
                        productHandoff.error = HandoffError(event = Event.GENERAL_ERROR)
                    }
                }
            webLinks.add(productNavItem)
        }
    }

    return WebProperties(
        preferences = this.preferences,
        signInProperties = this.signInProperties,
        signUpProperties = this.signUpProperties,
        webViewNavItems = webLinks,
        vcnMessages = this.vcnErrorMessages,
        googleSearchUrl = this.googleSearchUrl,
        referralInvitesInterval = this.referralInviteIntervals,
        dealsMessagingModel = this.dealsMessagingModel,
        generatedCardPersistTimeMinutes = this.generatedCardPersistTimeMinutes,
        tapAndZipContent = this.tapAndZipContent
    )
}
