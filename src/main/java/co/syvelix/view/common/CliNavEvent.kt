/*
 * Opens a product's credit limit increase target in the web view. It reads the product's visible
 * account and tracks the event with the cli funnel and tile label. It then maps the account to its
 * increase target and sends the navigator params built from the product and that target.
 */
package co.syvelix.view.common

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.data.repository.WalletRepository
import co.syvelix.view.base.AbstractFragment

import io.reactivex.Observable

import org.koin.android.ext.android.get

data class CliNavEvent(val product: ProductType) : AsyncNavEvent<WebViewNavItemType>() {

    override fun AbstractFragment.asyncNavObservable(): Observable<WebViewNavItemType> {
        val walletRepository: WalletRepository = get()
        return walletRepository.visibleAccountForProduct(product).track(
            action = { product.trackingName },
            funnel = { "cli" },
            label = { "cli_tile" },
            section = { it.creditLimitIncreaseStatus?.trackingName }
        ).map { it.creditLimitIncreaseTarget }
    }

    override fun AbstractFragment.asyncNavSubscriber(item: WebViewNavItemType) {
        nav.productWebViewNavigationSubject.onNext(WebViewNavParams(product, item))
    }
}
