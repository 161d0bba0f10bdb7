/*
 * A UI event whose action opens a web fragment at an account-unlock URL. If the account is locked,
 * it first logs a tracking event whose section depends on the fragment type. Other fragment types
 * log nothing, and navigation happens whether or not the account is locked. generateUnlockURL
 * builds the app's deep link from string resources, Base64-encodes it and adds it as a query value
 * on the wallet API host.
 */
package co.syvelix.view.common

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.auth.encodeBase64
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.home.DashboardFragment
import co.syvelix.view.home.overview.ProductOverviewFragment
import co.syvelix.view.home.wallet.v2.NewWalletWebFragment
import co.syvelix.view.tapandzip.management.TapAndZipCardManagementFragment

data class OCRWebFragmentNavEvent(
    val account: Account,
    val trackingModel: UiEventTrackingModel? = null
) : UiEvent() {

    override val action: (AbstractFragment) -> Unit = { currentFragment ->

        if (account.isLocked) {
            when (currentFragment) {
                is DashboardFragment -> {
                    currentFragment.logEvent(
                        section = "dashboard",
                        label = account.productType.trackingName,
                        action = "ocr_nfd_tile"
                    )
                }
                is ProductOverviewFragment -> {
                    currentFragment.logEvent(
                        section = "product",
                        label = account.productType.trackingName,
                        action = "ocr_nfd_tile"
                    )
                }
                is TapAndZipCardManagementFragment -> {
                    // When trackingModel is null, action and value are logged as null.
                    currentFragment.logEvent(
                        section = "cards",
                        label = account.productType.trackingName,
                        action = trackingModel?.label,
                        value = trackingModel?.value
                    )
                }
            }
        }
        currentFragment.parentChildNav.fragmentSubject.onNext(
            NewWalletWebFragment.getInstance(
                generateUnlockURL(account.id),
                trackingPageName = OCR_WEBVIEW_TRACKING_PAGE_NAME
            )
        )
    }

    companion object {
        const val OCR_WEBVIEW_TRACKING_PAGE_NAME = "ocr_webview"

        fun generateUnlockURL(accountId: String): String {
            val scheme = ZipApp.context.getString(R.string.deep_link_app_scheme)
            val host = ZipApp.context.getString(R.string.deep_link_host)
            val path = ZipApp.context.getString(R.string.ocr_deep_link_path)
            val deepLink = "$scheme://$host$path"
            // The deep link is encoded from its UTF-8 bytes before being put in the query string.
            val encodedDeeplink = deepLink.toByteArray(Charsets.UTF_8).encodeBase64()

            val baseUrl =
                ZipApp.context.getString(R.string.zip_wallet_api_v3_host)
            // For account id "123" this gives "<host>/unlock-account/123?encodedDeepLink=<encoded
            // link>".
            return "$baseUrl/unlock-account/$accountId?encodedDeepLink=$encodedDeeplink"
        }
    }
}
