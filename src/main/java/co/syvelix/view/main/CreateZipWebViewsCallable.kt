/*
 * Builds the observable for one web view transaction on MainActivity. The activity's
 * webViewTransactionInProgress flag lets only one run at a time, and transactionCompleteRelay
 * hands the result to callers that arrive while it runs.
 */
package co.syvelix.view.main

import co.syvelix.data.model.service.ProductType
import co.syvelix.service.timeout.shouldRecreateWebView

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource

import java.util.concurrent.Callable

internal class CreateZipWebViewsCallable(
    private val activity: MainActivity,
    private val activeProductTypes: Collection<ProductType>
) : Callable<ObservableSource<out Collection<ProductType>>> {

    override fun call(): ObservableSource<out Collection<ProductType>> {
        return if (!activity.webViewTransactionInProgress) {
            // Set when call runs, before any subscription, so a second call made meanwhile takes
            // the waiting branch.
            activity.webViewTransactionInProgress = true

            Observable.create<Collection<ProductType>> { emitter ->
                activity.doWebViewTransactionImmediate(activeProductTypes)
                emitter.onNext(activeProductTypes)
                emitter.onComplete()
            }.run {
                // clear cookies + create new webviews
                if (shouldRecreateWebView) {
                    // Holds back the transaction until removeAllCookies calls back, so cookies are
                    // gone before web views are rebuilt. shouldRecreateWebView is read at call
                    // time.
                    this.delaySubscription(Observable.create<Unit> { emitter: ObservableEmitter<Unit> ->
                        activity.authManager.removeAllCookies {
                            emitter.onNext(Unit)
                            emitter.onComplete()
                        }
                    })
                } else {
                    this
                }
            }.doOnNext(activity.transactionCompleteRelay)
                .doFinally {
                    // Runs on complete, error or dispose, so the flag is released however the
                    // transaction ends.
                    activity.webViewTransactionInProgress = false
                }
        } else {
            // Waits for the running transaction's emission, which carries that transaction's
            // product types rather than this call's.
            activity.transactionCompleteRelay.take(1)
        }
    }
}
