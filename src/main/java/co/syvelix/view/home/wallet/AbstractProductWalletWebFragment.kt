/*
 * Shows a product-specific wallet web page in a webview under a visible toolbar. Page requests
 * arrive through the view model's request subject; each one sets the toolbar title unless it is
 * the overview entry. Each request is loaded with the device-token header only once the pincode
 * check has passed. When hiddenChangedSubject emits true, which onHiddenChanged sends on hiding,
 * the latest web properties and wallet choose between loading the product's overview page or a
 * blank page after an error.
 */
package co.syvelix.view.home.wallet

import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.content.ContextWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.service.wallet.Wallet
import co.syvelix.data.model.webview.WebProperties
import co.syvelix.data.model.webview.WebViewNavItem
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewRequest
import co.syvelix.di.KoinName
import co.syvelix.di.isPincodePassed
import co.syvelix.util.EventType
import co.syvelix.util.debug
import co.syvelix.util.firstItem
import co.syvelix.util.logEvent
import co.syvelix.util.unwrap
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.webview.AndroidJavascriptBridge
import co.syvelix.view.webview.HandoffJSBridge
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import io.reactivex.Observable
import io.reactivex.functions.Function3
import kotlinx.coroutines.launch
import org.jetbrains.anko.inputMethodManager
import org.koin.android.ext.android.inject

abstract class AbstractProductWalletWebFragment :
    AbstractWalletWebFragment<AbstractProductWalletWebFragment>() {

    override val enableBlockingLoaderForDeeplink = false

    /**
     * Sent with every wallet page load and secure reload. The ANDROID_ID is read once, when the
     * fragment instance is built, so ZipApp.context must already be set by then.
     */
    private val walletHeaders: MutableMap<String, String> = mutableMapOf(
        "x-zip-device-token" to Settings.Secure.getString(
            ZipApp.context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    )

    /**
     * Looked up on every access, so it is null before the view exists and after it is destroyed.
     */
    override val webviewContainer: ConstraintLayout? get() {
        return view?.findViewById<ConstraintLayout>(R.id.webViewContainer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.visibility = View.VISIBLE
        // The keyboard is hidden before going back so it doesn't stay open over the previous
        // screen. If the toolbar context is not the activity itself, it is unwrapped; a context
        // that is neither throws on the cast.
        toolbar.navigationClicks().lifecycleSubscribe {
            this@AbstractProductWalletWebFragment.view?.let { fragmentView ->
                fragmentView.context.inputMethodManager.hideSoftInputFromWindow(
                    fragmentView.windowToken,
                    0
                )
            }
            (toolbar.context as? AbstractActivity ?: (toolbar.context as ContextWrapper).unwrap()).onBackPressed()
        }
    }

    override fun onStartLoading(url: String?) {
        // The blank page that loadHiddenView loads after an error skips the base loading handling.
        if (url != "about:blank") {
            super.onStartLoading(url)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title is updated even while the pincode is pending, but requests arriving then are
        // not loaded here. Every load that passes the check increments the request counter.
        walletViewModel.webViewRequestObservable.lifecycleSubscribe {
            if (it.title != WebViewNavItemType.OVERVIEW.displayName) {
                toolbar.title = it.title
            }
            if (pincodeSubject.isPincodePassed) {
                walletViewModel.walletWebViewRequests.getAndIncrement()
                webView.loadUrl(it.url, walletHeaders)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // withLatestFrom emits only after both repositories have produced a value, so true values
        // that arrive earlier are dropped.
        hiddenChangedSubject
            .filter { it }
            .withLatestFrom(
                staticRepository.broadcast.withoutErrors(),
                walletRepository.broadcast.withoutErrors(),
                Function3 { _: Boolean, props: WebProperties, wallet: Wallet ->
                    loadHiddenView(wallet, props)
                })
            .lifecycleSubscribe()
        refreshWalletWebviewEvents.lifecycleSubscribe { refreshAction() }
    }

    override fun onResume() {
        super.onResume()
        // Identical consecutive requests are logged as one page view, and overview requests are
        // not logged.
        walletViewModel.webViewRequestObservable
            .distinctUntilChanged()
            .filter { it.title != WebViewNavItemType.OVERVIEW.displayName }
            .lifecycleSubscribe {
                logEvent(EventType.PAGE_VIEW, it.title)
            }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        hiddenChangedSubject.onNext(hidden)
    }

    open fun loadHiddenView(wallet: Wallet, webProperties: WebProperties) {
        // Only the first account matching this fragment's product counts; with no such account
        // nothing reloads.
        val account = wallet.accounts.firstOrNull { it.type.product == product }
        if (account != null) {
            // Only reload while the webview is still on a wallet page
            if (webView.url != null && !isWalletUrl(webView.url)) return
            if (hasError) {
                launch {
                    webView.loadUrl("about:blank")
                }
            } else {
                launch {
                    loadWalletPage(webProperties.webViewNavItems, WebViewNavItemType.OVERVIEW)
                }
            }
        }
    }

    /**
     * The nav item for this product and type is pushed into the request subject, and the
     * onActivityCreated subscriber then performs the actual load.
     */
    open fun loadWalletPage(
        navItems: List<WebViewNavItem>,
        navType: WebViewNavItemType
    ) {
        walletViewModel.webViewRequestSubject.onNext(
            WebViewRequest(navItems.firstItem(
                product,
                navType
            ))
        )
    }

    /**
     * Takes one nav-item list. If the webview sits on the overview url (case-insensitive match)
     * while the fragment is visible, the latest request is re-emitted unless it is itself the
     * overview. For example, a statements request that landed on the overview gets sent again.
     */
    override fun retryTargetURLIfNeeded() {
        apiSubscribe(this.staticRepository.webViewNavItems.take(1),
            Lifecycle.Event.ON_DESTROY) {
            val targetNavItem = it.firstItem(product, WebViewNavItemType.OVERVIEW)
            val walletURL = webView.url
            if (walletURL != null && walletURL.contains(targetNavItem.url, true)) {
                launch {
                    if (isVisible) {
                        walletViewModel.webViewRequestSubject.value?.also { webViewReq ->
                            if (!webViewReq.url.contains(targetNavItem.url)) {
                                debug("Retry to correct ${webViewReq.url} from overview")
                                walletViewModel.webViewRequestSubject.onNext(webViewReq)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getJavascriptBridge(): AndroidJavascriptBridge {
        return HandoffJSBridge(this);
    }

    /**
     * hasIDPVisited is cleared first, so the reload starts without the earlier visit state, and
     * the same device-token headers are sent again.
     */
    override fun refreshAction() {
        hasIDPVisited = false
        secureReload(walletHeaders)
    }

    /**
     * Each emission from this named Koin stream triggers refreshAction while the fragment is
     * started.
     */
    private val refreshWalletWebviewEvents: Observable<Unit> by inject(KoinName.WALLET_WEBVIEW_REFRESH.name)
}
