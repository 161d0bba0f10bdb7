/*
 * Opens an application web view for a product. It reads the static broadcast with errors dropped
 * and builds navigation params that carry the web view request for this product and item type. It
 * then logs the request URL and pushes the params to the navigator.
 */
package co.syvelix.view.common

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.data.repository.StaticRepository
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractFragment

import io.reactivex.Observable

import org.koin.android.ext.android.get

data class ApplicationNavEvent(val product: ProductType, val webViewNavItemType: WebViewNavItemType) :
    AsyncNavEvent<WebViewNavParams>() {

    override fun AbstractFragment.asyncNavObservable(): Observable<WebViewNavParams> {
        val staticRepository: StaticRepository = get()
        return staticRepository.broadcast.withoutErrors().map {
            WebViewNavParams(product, webViewNavItemType, webViewRequest = it.getWebViewRequest(product, webViewNavItemType))
        }
    }

    override fun AbstractFragment.asyncNavSubscriber(item: WebViewNavParams) {
        // The !! throws if no request was built for this product and item type.
        logEvent(label = product.trackingName, action = webViewNavItemType.trackingName, value = item.webViewRequest!!.url, section = "account_application")
        nav.productWebViewNavigationSubject.onNext(item)
    }
}
