/*
 * Routes incoming app deep links and universal links for MainActivity to a tab, an activity, a web
 * view or a navigation stream. handleDeepLinkUri strips the tracking query and classifies the
 * link. dispatchDeeplinkRoutes then switches on the route of the first path segment and hands off
 * to a per-route handler. Most handlers end by calling navModel.clearDeeplinkState, either at once
 * or after waiting on wallet data, pincode entry or an OCR result. walletDeeplinkHandlerDisposable
 * is the only instance state; the other subscriptions are tied to the activity lifecycle.
 */
package co.syvelix.view.main

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import androidx.lifecycle.Lifecycle
import co.syvelix.R
import co.syvelix.auth.decodeBase64AsString
import co.syvelix.data.model.pojo.common.LoadingIndicatorMessage
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.service.contentful.explore.MapDeeplinkOptions
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.di.KoinName
import co.syvelix.sdk.intra.Zip
import co.syvelix.util.EventType
import co.syvelix.util.logEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.hasVisibleWebViewFragment
import co.syvelix.util.openUriInInternalBrowser
import co.syvelix.util.urlDecoded
import co.syvelix.view.NavigationViewModel
import co.syvelix.view.deeplink.LinkType
import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.RouteMessage
import co.syvelix.view.deeplink.getChildRoute
import co.syvelix.view.deeplink.getRoute
import co.syvelix.view.deeplink.isZipDeeplink
import co.syvelix.view.deeplink.isZipUniversalLink
import co.syvelix.view.deeplink.walletTargetSegmentMap
import co.syvelix.view.giftcards.toGiftcardCheckoutRequest
import co.syvelix.view.giftcards.trackingInfo
import co.syvelix.view.home.DashboardContainerFragment
import co.syvelix.view.home.overview.ProductOverviewFragment
import co.syvelix.view.home.wallet.v2.NewWalletWebFragment
import co.syvelix.view.map.MapActivity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.zipWith
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.jetbrains.anko.intentFor
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MainActivityDeeplinkHelperImpl: DeeplinkHelper<MainActivity> {
    /**
     * Outcome of waiting for an OCR verification; trackingValue is the string logged as the event
     * value.
     */
    enum class OCRVerificationResult(val trackingValue: String) {
        TIMEOUT("timedOut"),
        SUCCESS("success"),
        FAILURE("failed")
    }

    /**
     * tag is used both as the loading indicator tag and as the log label. The type decides which
     * fragment check applies and which repository is refreshed afterwards.
     */
    enum class OCRVerificationType(
        val tag: String,
    ) {
        UPDATE_DETAILS("ocr-update-details"),
        UNLOCK_ACCOUNT("ocr-unlock-account")
    }

    companion object {
        private const val EDIT_CUSTOMER_DETAILS_URL_SUFFIX = "#/wallet/customerDetails"
    }

    /**
     * Holds the pending wallet-link subscription. It starts disposed, so the first dispose() call
     * is harmless, and each new wallet link cancels the previous wait.
     */
    private var walletDeeplinkHandlerDisposable: Disposable = Disposables.disposed()

    /**
     * Links that are neither app deep links nor universal links are dropped without touching
     * deeplink state. The scheme checks run on the sanitized uri, after the link_click_id query
     * has been removed.
     */
    override fun MainActivity.handleDeepLinkUri(uri: Uri) {
        val sanitizedUri = uri.getSanitizedUri()
        val type = if (sanitizedUri.isZipDeeplink()) {
            LinkType.DEEP_LINK
        } else if (sanitizedUri.isZipUniversalLink()) {
            LinkType.UNIVERSAL_LINK
        } else {
            null
        }

        if (type != null) {
            dispatchDeeplinkRoutes(type, sanitizedUri)
        }
    }

    /**
     * Hands the checkout result to the SDK's handler wrapped around this activity, then refreshes
     * the wallet whatever resultCode is.
     */
    override fun MainActivity.handleGiftcardSDKCheckoutResponse(
        resultCode: Int,
        data: Intent?
    ){
        Zip.getInstance().handleInternalCheckoutResult(
            resultCode,
            data,
            GiftcardSdkCheckoutResultHandler(this)
        )
        walletRepository.refresh()
    }

    /**
     * Dismisses any top dialog first, for every link type and route.
     */
    private fun MainActivity.dispatchDeeplinkRoutes(linkType: LinkType, uri: Uri) {
        topDialogFragment?.dismiss()

        // A universal link can carry the deeplink path in a query parameter
        if (linkType == LinkType.UNIVERSAL_LINK) {
            // Parameter names are URL-decoded before comparing, so an encoded key still matches.
            // The first matching parameter that parses wins, and the universal link's own path is
            // then ignored.
            for (paramName in uri.queryParameterNames) {
                if (paramName.urlDecoded == getString(R.string.deeplink_path_query_param_key)) {
                    val deeplinkQuery = uri.getQueryParameter(paramName)?.urlDecoded
                    val deeplinkUri = try {
                        Uri.parse("${getString(R.string.deep_link_app_scheme)}://$deeplinkQuery")
                    } catch (e: Exception) {
                        null
                    }

                    // The rebuilt link goes back through handleDeepLinkUri, so it is sanitized and
                    // classified again as an app deep link.
                    if (deeplinkUri != null) {
                        // Handled at once, as the app link itself would be: a trip through
                        // deepLinkHandlingSubject reaches the dashboard after its rewards card has
                        // loaded, and the dashboard acts on a reward route only as the card loads.
                        handleDeepLinkUri(deeplinkUri)
                        return
                    }
                }
            }
        }

        val pathSegments = uri.pathSegments
        // An empty path does nothing, not even a state clear.
        if (pathSegments.isNotEmpty()) {
            when(pathSegments[0].getRoute()) {
                // Feed and wallet need a second segment; a bare first segment leaves deeplink
                // state as it is.
                Route.FEED -> if (pathSegments.size >= 2) discoverDeepLinkSubject.onNext(pathSegments[1])
                // Passes the whole path rather than the segments because the wallet handler
                // re-splits it after removing "/wallet/".
                Route.WALLET -> if (pathSegments.size >= 2) handleWalletDeepLinkPath(uri.path)
                Route.EXPLORE -> {
                    // The tab is switched before the route message is published.
                    bottomNav.selectedItemId = R.id.tab_shop
                    navModel.deepLinkRoutingSubject.onNext(RouteMessage(linkType, Route.EXPLORE, uri))
                }
                Route.TAP_AND_ZIP -> handleTapAndZipDeeplink(linkType, uri)
                Route.MAP -> {
                    // Example: "/map/category/food/cafes" gives the hint "food/cafes";
                    // "/map/category" alone opens the plain map.
                    if (pathSegments.size >= 3 && pathSegments[1] == "category") {
                        val contentfulHint = pathSegments.slice(2..pathSegments.lastIndex).joinToString("/")
                        val bundle = MapDeeplinkOptions(listOf(contentfulHint))
                        startActivity(
                            intentFor<MapActivity>(
                                "MAP_TILE_BUNDLE_KEY" to bundle,
                            )
                        )
                    } else {
                        startActivity(intentFor<MapActivity>())
                    }
                    // Cleared right after starting the activity, since the map route has no
                    // asynchronous wait.
                    navModel.clearDeeplinkState()
                }
                Route.REWARD -> {
                    handleRewardDeeplink(
                        RouteMessage(
                            linkType,
                            Route.REWARD,
                            uri
                        )
                    )
                }
                Route.OCR -> {
                    handleOCRDeeplink(RouteMessage(linkType, Route.OCR, uri))
                }
                Route.GIFTCARD -> {
                    if (pathSegments.size >= 2) {
                        handleGiftcardSDKDeeplink(uri)
                    }
                }
                else -> navModel.clearDeeplinkState()
            }
        }
    }

    /**
     * Example, assuming some ProductType has shortName "p": "/wallet/p/a/b" splits into ["p",
     * "a/b"] and looks up "a/b". Without a matching shortName, "/wallet/a/b" looks up only "a" and
     * the rest is discarded.
     */
    private fun MainActivity.handleWalletDeepLinkPath(path: String?) {
        if (path == null) {
            return
        }

        val pathSegments = path
            .removePrefix("/wallet/")
            .let {
                // This path clears state and yields null, so the elvis return ends the whole
                // function.
                if (it == "zm/limit-increase"){
                    navModel.clearDeeplinkState()
                    return@let null
                }
                it
            }
            ?.split('/', limit = 2) ?: return

        val productType = ProductType.supportedValues().find { it.shortName == pathSegments[0] }
        // Index 1 when the first segment names a product; otherwise the first segment itself is
        // the link.
        val productRelativeLink = pathSegments.getOrNull(if (productType != null) 1 else 0)
        // Null when the segment is missing or unmapped, which leads to the product overview
        // branch.
        val targetWebNav = productRelativeLink?.let { walletTargetSegmentMap[it] }

        // The in-store code and personal-details targets are handled synchronously and do not wait
        // for wallet data.
        if (targetWebNav == WebViewNavItemType.INSTORE_CODE) {
            hideWebViewIfNeeded()
            bottomNav.selectedItemId = R.id.tab_in_store
            navModel.clearDeeplinkState()
            return
        }

        if (targetWebNav == WebViewNavItemType.EDIT_PERSONAL_DETAILS) {
            navModel.personalDetailRedirectSubject.onNext(true)
            bottomNav.selectedItemId = R.id.tab_settings
            navModel.clearDeeplinkState()
            return
        }
        // Cancels any earlier wallet link still waiting for product types.
        walletDeeplinkHandlerDisposable.dispose()

        // Empty collections are filtered out, so the wait lasts until at least one visible product
        // type exists and first() later has an element.
        val visibleProductTypesMapper: (Collection<ProductType>) -> Observable<Collection<ProductType>> =
            { productTypes -> Observable.just(productTypes).filter { it.isNotEmpty() } }

        // withoutErrors keeps errors from reaching the subscriber. take(1) completes after the
        // first non-empty emission, and doAfterNext clears state only after the redirect has run.
        val visibleProductTypes = walletRepository.visibleAccountProductTypes
            .withoutErrors()
            .flatMap(visibleProductTypesMapper)
            .take(1)
            .doAfterNext { navModel.clearDeeplinkState() }

        // Disposed at ON_DESTROY. A product type named in the link overrides the visible ones.
        walletDeeplinkHandlerDisposable = lifecycleSubscribe(
            visibleProductTypes,
            Lifecycle.Event.ON_DESTROY
        ) { productTypes ->
            redirectWebViewNavItem(targetWebNav, productType?.let { listOf(it) } ?: productTypes)
        }
    }

    /**
     * Requires a non-empty productsTypes, since both branches call first(), which throws on an
     * empty collection. With a target, it selects the dashboard and asks the product web view to
     * navigate. Without one, it hides any web view and pushes a product overview onto the
     * NavigationViewModel keyed by the dashboard container's class name.
     */
    internal fun MainActivity.redirectWebViewNavItem(
        targetWebNav: WebViewNavItemType?,
        productsTypes: Collection<ProductType>
    ) {
        if (targetWebNav != null) {
            bottomNav.selectedItemId = R.id.tab_dashboard
            navModel.productWebViewNavigationSubject.onNext(
                WebViewNavParams(productsTypes.first(), targetWebNav)
            )
        } else {
            hideWebViewIfNeeded()
            bottomNav.selectedItemId = R.id.tab_dashboard
            lightStatusBar = false
            getViewModel<NavigationViewModel>(DashboardContainerFragment::class.java.name)
                .fragmentSubject.onNext(
                    ProductOverviewFragment.newInstance(productsTypes.first())
                )
        }
    }

    /**
     * Logs the tracking event at once, then defers routing until the pincode has been passed and
     * fresh wallet data has been broadcast. State is cleared before the route message is
     * published, and cleared again on error.
     */
    private fun MainActivity.handleGiftcardSDKDeeplink(uri: Uri){
        val checkoutRequest = uri.toGiftcardCheckoutRequest()
        logEvent(
            eventType = EventType.USER_ACTION,
            page = "native_browser",
            action = "click",
            label = "Checkout_with_Zip",
            value = checkoutRequest.trackingInfo()
        )
        // switchMap restarts the refresh on each passing pincode event; take(1) ends after the
        // first wallet broadcast.
        pincodeSubject
            .filter(PincodePassedPredicate)
            .switchMap { _ -> walletRepository.refresh(); walletRepository.broadcast }
            .take(1)
            .doOnNext { navModel.clearDeeplinkState(false) }
            .apiSubscribe(
                onNext = { _ ->
                    navModel.deepLinkRoutingSubject.onNext(RouteMessage(LinkType.DEEP_LINK, Route.GIFTCARD, uri))
                },
                onError = { _ -> navModel.clearDeeplinkState(false) }
            )
    }

    private fun MainActivity.handleTapAndZipDeeplink(
        linkType: LinkType,
        uri: Uri
    ) {
        // Waits for the first tap-and-zip enabled success event; TapAndZipRouteHandler then
        // receives the segments, the activity, the link type and the uri. The subscription is held
        // under a fixed key until ON_DESTROY.
        compositeLifecycleSubscribe(
            mainViewModel.tapAndZipEnabledSuccessEvent.take(1),
            "tap-and-zip-deeplink-handler",
            Lifecycle.Event.ON_DESTROY,
            TapAndZipRouteHandler(uri.pathSegments, this, linkType, uri)
        )
    }

    private fun MainActivity.handleOCRDeeplink(routeMessage: RouteMessage) {
        val pathSegments = routeMessage.uri.pathSegments

        // The finally block clears state even if a branch throws; the exception still propagates.
        try {
            val ocrLinkRedirect = routeMessage.uri.getQueryParameter("ocrLink")
            val walletLink = routeMessage.uri.getQueryParameter("walletLink")

            // Order matters: ocrLink is checked before walletLink, so a link carrying both opens
            // only the browser. A non-network ocrLink is ignored.
            when {
                // Opens the OCR link in the internal browser
                pathSegments.size <= 1 && ocrLinkRedirect != null -> {
                    ocrLinkRedirect
                        .takeIf { URLUtil.isNetworkUrl(it) }
                        ?.let { openUriInInternalBrowser(it) }
                }

                // Returning with a wallet link, the outcome is in the "result" query parameter
                pathSegments.size <= 1 && walletLink != null -> {
                    val childRoute = routeMessage.uri.getQueryParameter("result")?.let {
                        Route.OCR.getChildRoute(it)
                    }

                    // The wallet link is acted on only for success, but any recognized result is
                    // passed on; an unrecognized result is ignored.
                    childRoute?.run {
                        if (childRoute == Route.OCR_SUCCESS) {
                            handleOCRWalletLink(walletLink)
                        }
                        handleOCRVerificationBrazeResult(OCRVerificationType.UPDATE_DETAILS, childRoute)
                    }
                }

                // The outcome is the second path segment
                pathSegments.size > 1 -> {
                    // An outcome in the path always goes to the unlock-account flow.
                    val childRouteResult = Route.OCR.getChildRoute(pathSegments[1])
                    childRouteResult?.run {
                        handleOCRVerificationBrazeResult(OCRVerificationType.UNLOCK_ACCOUNT, childRouteResult)
                    }
                }
            }
        } finally {
            navModel.clearDeeplinkState(false)
        }
    }

    /**
     * Logs the route path, then branches. Unlock success pops the wallet web fragment if it is on
     * top and waits for the result. Update-details success waits only when a web view is visible.
     * Exit pops the fragment if it is on top. Other routes are only logged.
     */
    private fun MainActivity.handleOCRVerificationBrazeResult(
        type: OCRVerificationType,
        route: Route
    ) {
        logEvent(
            page = "ocr_webview",
            label = "deeplink",
            value = route.definition.path
        )

        when(route) {
            Route.OCR_SUCCESS -> when (type) {
                OCRVerificationType.UNLOCK_ACCOUNT -> {
                    if (isOCRWebFragmentOnTop(type)) {
                        onBackPressed()
                    }
                    handleOCRUnlockAccountBrazeResult()
                }
                OCRVerificationType.UPDATE_DETAILS -> {
                    if (isOCRWebFragmentOnTop(type)) {
                        handleOCRUpdateDetailsBrazeResult()
                    }
                }
            }
            Route.OCR_EXIT -> {
                if (isOCRWebFragmentOnTop(type)) {
                    onBackPressed()
                }
            }
            else -> Unit
        }
    }

    private fun MainActivity.handleOCRUnlockAccountBrazeResult() {
        // Shows a loading indicator tagged for unlock before the wait starts.
        navModel.loadingIndicatorSubject.onNext(
            LoadingIndicatorMessage(
                tag = OCRVerificationType.UNLOCK_ACCOUNT.tag
            )
        )

        // Whichever comes first: the verification result or the timeout
        val ocrResultEvent = Observable.merge(
            Observable.timer(30L, TimeUnit.SECONDS).map { OCRVerificationResult.TIMEOUT },
            get<PublishSubject<Boolean>>(KoinName.OCR_VERIFICATION_RESULT.name)
                .map { success -> if (success) OCRVerificationResult.SUCCESS else OCRVerificationResult.FAILURE }
        ).take(1)

        // Only logs the outcome; the paired wallet value is ignored.
        val ocrResultSubscriber: (Pair<OCRVerificationResult, *>) -> Unit = { (result, _) ->
            logEvent(
                page = "ocr_webview",
                label = OCRVerificationType.UNLOCK_ACCOUNT.tag,
                value = result.trackingValue
            )
        }

        // The single result triggers a wallet refresh and is zipped with the next wallet
        // broadcast, so logging waits for wallet data. doFinally hides the indicator on
        // completion, error or disposal.
        val fullResultSource = ocrResultEvent
            .doOnNext { walletRepository.refresh() }
            .zipWith(walletRepository.broadcast)
            .doFinally {
                navModel.loadingIndicatorSubject.onNext(
                    LoadingIndicatorMessage(
                        shouldShow = false,
                        tag = OCRVerificationType.UNLOCK_ACCOUNT.tag
                    )
                )
            }

        // Each call registers under the same key until ON_DESTROY.
        compositeLifecycleSubscribe(
            fullResultSource,
            "ocrUnlockBrazeResultSubscription",
            Lifecycle.Event.ON_DESTROY,
            ocrResultSubscriber
        )
    }

    private fun MainActivity.handleOCRUpdateDetailsBrazeResult() {
        // Mirrors the unlock flow, but waits on customer data rather than wallet data.
        navModel.loadingIndicatorSubject.onNext(
            LoadingIndicatorMessage(
                tag = OCRVerificationType.UPDATE_DETAILS.tag
            )
        )

        // Whichever comes first: the verification result or the timeout
        val ocrResultEvent = Observable.merge(
            Observable.timer(30L, TimeUnit.SECONDS).map { OCRVerificationResult.TIMEOUT },
            get<PublishSubject<Boolean>>(KoinName.OCR_VERIFICATION_RESULT.name)
                .map { success -> if (success) OCRVerificationResult.SUCCESS else OCRVerificationResult.FAILURE }
        ).take(1)

        val ocrResultSubscriber: (Pair<OCRVerificationResult, *>) -> Unit = { (result, _) ->
            logEvent(
                page = "ocr_webview",
                label = OCRVerificationType.UPDATE_DETAILS.tag,
                value = result.trackingValue
            )
        }

        // Refreshes customer data and pairs the result with the next customer broadcast before
        // logging.
        val fullResultSource = ocrResultEvent
            .doOnNext { customerRepository.refresh() }
            .zipWith(customerRepository.broadcast)
            .doFinally {
                navModel.loadingIndicatorSubject.onNext(
                    LoadingIndicatorMessage(
                        shouldShow = false,
                        tag = OCRVerificationType.UPDATE_DETAILS.tag
                    )
                )
            }

        // Registered under its own key, so it does not share a slot with the unlock subscription.
        compositeLifecycleSubscribe(
            fullResultSource,
            "ocrUpdateDetailsBrazeResultSubscription",
            Lifecycle.Event.ON_DESTROY,
            ocrResultSubscriber
        )
    }

    private fun MainActivity.handleOCRWalletLink(walletLink: String) {
        // The wallet link is base64 encoded
        val walletUrl = walletLink.decodeBase64AsString()

        try {
            val walletUri = Uri.parse(walletUrl)

            // Only scheme and host are compared against the product hosts
            val walletHost = "${walletUri.scheme}://${walletUri.host}"

            val productType = when(walletHost) {
                getString(R.string.zip_pay_host) -> ProductType.ZIP_PAY
                getString(R.string.zip_money_host) -> ProductType.ZIP_MONEY
                else -> ProductType.UNKNOWN
            }

            // Should only be valid product type
            if (productType != ProductType.UNKNOWN) {
                val walletUriString = walletUri.toString()
                // Example: a wallet URL ending in "#/wallet/customerDetails" passes this check.
                // Navigation still needs a visible web view fragment.
                if (walletUriString.endsWith(EDIT_CUSTOMER_DETAILS_URL_SUFFIX)) {
                    val fragmentManager = supportFragmentManager
                    if (fragmentManager.hasVisibleWebViewFragment()) {
                        navModel.productWebViewNavigationSubject.onNext(
                            WebViewNavParams(productType, WebViewNavItemType.EDIT_PERSONAL_DETAILS)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Parse or navigation failures are logged as non-fatal instead of crashing.
            logNonFatalException(e)
        }
    }

    private fun MainActivity.isOCRWebFragmentOnTop(
        type: OCRVerificationType
    ): Boolean {
        // Update-details accepts any visible web view fragment; unlock requires the top fragment
        // to be the wallet web fragment.
        return when(type) {
            OCRVerificationType.UPDATE_DETAILS -> {
                val fragmentManager = supportFragmentManager
                fragmentManager.hasVisibleWebViewFragment()
            }
            OCRVerificationType.UNLOCK_ACCOUNT -> topFragment is NewWalletWebFragment
        }
    }

    private fun MainActivity.handleRewardDeeplink(routeMessage: RouteMessage) {
        val pathSegments = routeMessage.uri.pathSegments

        // Hiding the web view runs in a coroutine; the route is published and state cleared
        // without waiting for it.
        launch {
            hideWebViewIfNeeded()
        }
        navModel.deepLinkRoutingSubject.onNext(
            routeMessage
        )
        navModel.clearDeeplinkState(false)
    }

    // Drops everything from the "?link_click_id=" query onwards
    private fun Uri.getSanitizedUri(): Uri {
        val index = toString().indexOf("?link_click_id=")
        if (index != -1) {
            val sanitizedUri = try {
                Uri.parse(toString().substring(0, index))
            } catch (e: Exception) {
                null
            }
            if (sanitizedUri != null) {
                return sanitizedUri
            }
        }
        return this
    }
}
