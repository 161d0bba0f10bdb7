/*
 * Sends wallet page requests to the web view and counts them, so load-time tracking stops after a
 * fixed number of requests.
 */
package co.syvelix.view.home.wallet

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.webview.WebViewNavItem
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewRequest
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.util.experiments.FeatureType
import co.syvelix.util.firstItem
import co.syvelix.util.isGooglePixelDevice
import co.syvelix.util.ZipLogger
import co.syvelix.view.webview.WebViewModel
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import java.util.concurrent.atomic.AtomicInteger

class WalletViewModel : WebViewModel(), ZipLogger, KoinComponent {
  private val experimentsManager: ExperimentsManager by inject()
  val walletWebViewRequests = AtomicInteger(0)

  /**
   * Takes the first nav item for the product and type. For scheduled payments with the
   * REPAYMENTS_URL experiment on, it sets that item's url to the experiment's "url_production"
   * value when that value is non-null. It then counts the request and emits it.
   */
  fun List<WebViewNavItem>.navigateToWalletPage(
    product: ProductType,
    navItemType: WebViewNavItemType
  ) {
    val nav = firstItem(product, navItemType)

    // repayment screen override with an experiment variable
    nav.let {
      if (navItemType == WebViewNavItemType.SCHEDULED_PAYMENTS &&
          experimentsManager.isFeatureEnabled(FeatureType.REPAYMENTS_URL)) {
        experimentsManager.getFeatureVariableString(
          FeatureType.REPAYMENTS_URL, "url_production")?.let { repaymentUrl ->
             it.url = repaymentUrl
        }
      }
    }

    walletWebViewRequests.getAndIncrement()

    webViewRequestSubject.onNext(WebViewRequest(nav))
  }

  /**
   * With a limit of 3, the counts 0, 1 and 2 allow tracking and 3 or more stop it, and only on
   * Pixel devices.
   */
  val shouldTrackWebLoadTimes get() = walletWebViewRequests.get() < WALLET_WEB_VIEW_REQUEST_MAX_TIME_TRACKING && isGooglePixelDevice()
}
