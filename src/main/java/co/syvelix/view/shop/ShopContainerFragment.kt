/*
 * Hosts the shop tab as a child-navigation container and turns explore taps and deep links into
 * child screens or browser opens. onViewCreated subscribes to four streams: shared-element
 * requests, merged explore tile taps, EXPLORE deep-link messages and list-view tile clicks. Tap
 * and deep-link handlers push fragments onto childNav.fragmentSubject or open the tile URL.
 * List-view clicks go through childNav.sharedElementFragmentSubject, which runs a replace
 * transaction with fades and a shared-element transition and records return targets on
 * ShopViewModel. handleNativeAppOpen tries an app-host deep link, then a wallet-based product
 * rule, then the tile URL.
 */
package co.syvelix.view.shop

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.core.view.children
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.ChangeImageTransform
import androidx.transition.ChangeTransform
import androidx.transition.Fade
import androidx.transition.SidePropagation
import androidx.transition.TransitionSet
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.pojo.referfriend.ReferAFriendModel
import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.data.model.service.contentful.explore.ContentfulOpenable
import co.syvelix.data.model.service.contentful.explore.ListViewTile
import co.syvelix.data.model.service.contentful.explore.OpenType
import co.syvelix.data.model.service.contentful.rule.ContentfulRuleHandlerFactory
import co.syvelix.data.model.service.contentful.rule.ProductDeepLinkRuleHandler
import co.syvelix.data.model.webview.WebViewRequest
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.logEvent
import co.syvelix.util.throttle
import co.syvelix.util.urlDecoded
import co.syvelix.util.openUriInBrowser
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.base.ChildNavControllerFragment
import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.getChildRoute
import co.syvelix.view.referfriend.v2.views.home.ReferralHomeFragment
import co.syvelix.view.shop.browser.ShopsWebFragment
import co.syvelix.view.shop.deals.page.DealsFragment
import co.syvelix.view.shop.home.ShopHomeFragment
import co.syvelix.view.shop.home.explore.ExploreListViewFragment
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopContainerFragment :
    ChildNavControllerFragment(),
    ShopContainerUI<ShopContainerFragment> {

    /**
     * The layout is built by this delegate, and childContainer and containerRoot below read from
     * the same instance.
     */
    private val shopContainerUIImpl = ShopContainerUIImpl<ShopContainerFragment>()

    override val trackingPageName = "shop"

    /**
     * ShopHomeFragment is also the only top fragment type that gets exit and reenter fades in the
     * shared-element handler below.
     */
    override fun baseFragmentFactory() = ShopHomeFragment()

    /**
     * Goes through the createView override, which hands the Anko context to shopContainerUIImpl.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(AnkoContext.create(requireContext(), this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each emission pairs the fragment to show with (view, transition name) pairs for its
        // shared elements.
        lifecycleSubscribe(childNav.sharedElementFragmentSubject) { (fragment, sharedElements) ->
            // Set the return transition target names so that when we return back, we know which element to animate back to
            shopViewModel.returnTransitionTargetNames = sharedElements.map { (_, identifier) -> identifier }

            childFragmentManager.run {
                // The tag is one past the current back-stack size. With two entries the new
                // fragment is tagged "3", and that string is used as both the fragment tag and the
                // back-stack name.
                val transactionIdentifier = (backStackEntryCount + 1).toString()

                beginTransaction().apply {
                    // Lets the FragmentManager reorder and optimise operations in this
                    // transaction, which AndroidX shared-element transitions rely on.
                    setReorderingAllowed(true)

                    // Specify the exit/enter transitions for this fragment. A fade is used to do this.
                    val exitTransition = Fade() // Allows for multiple targets
                    // No targets are added to this fade, so it covers every view except the
                    // transition names excluded below.
                    val reenterTransition = Fade()

                    // Filter out the visible lists that will be animation targets
                    val topFragment = this@ShopContainerFragment.topFragment as? ShopHomeFragment
                    // If the top fragment is not ShopHomeFragment, no exit or reenter fade is set
                    // and only the shared-element transition plays.
                    topFragment?.run {
                        setExitTransition(exitTransition)
                        setReenterTransition(reenterTransition)

                        // Views are compared by reference, so only the exact views passed as
                        // shared elements are left out of the fade.
                        val viewsToAnimateFade = exploreRV.children.filter { view ->
                            val animateOverSharedElementTransition = sharedElements.any { (sharedView, _) ->
                                sharedView == view
                            }

                            !animateOverSharedElementTransition
                        }

                        // Only the remaining list children fade out; the shared views are animated
                        // solely by the enter transition.
                        viewsToAnimateFade.forEach { view ->
                            exitTransition.addTarget(view)
                        }
                    }

                    // Add the shared elements to the transaction. Setting the targets to be ignored when
                    // the fade animation is playing means that the shard element transition has
                    // priority and will be the only animation running in those elements views
                    sharedElements.forEach { (sharedView, identifier) ->
                        addSharedElement(sharedView, identifier)
                        // The true flag excludes the view carrying this transition name from the
                        // reenter fade, so it is not faded while it animates back.
                        reenterTransition.excludeTarget(identifier, true)
                    }

                    // Set the shared element enter transition. The propagation settings allow the
                    // animation to start from the clicked element first
                    fragment.sharedElementEnterTransition = TransitionSet().apply {
                        // Propagation from the top side staggers the start of each change by its
                        // position instead of starting all at once.
                        propagation = SidePropagation().apply {
                            setSide(Gravity.TOP)
                            setPropagationSpeed(5.0f)
                        }

                        // A TransitionSet plays its children together by default, so bounds, clip,
                        // image matrix and transform changes run side by side.
                        addTransition(ChangeBounds())
                        addTransition(ChangeClipBounds())
                        addTransition(ChangeImageTransform())
                        addTransition(ChangeTransform())
                    }

                    // Add the new fragment to the container. Specify the addToBackStack so that it can be
                    // properly popped when the back key is pressed
                    replace(childContainer.id, fragment, transactionIdentifier)
                    // Recording the transaction under the same tag lets back navigation pop
                    // exactly this replace.
                    addToBackStack(transactionIdentifier)

                    commit()
                }
            }
        }

        with(shopViewModel) {
            // All seven tile-tap streams share one handler.
            val eventTapClicks = listOf(
                exploreCarouselClicks,
                exploreGridViewBtnClicks,
                exploreGridViewItemClicks,
                exploreListViewButtonClicks,
                exploreListViewItemClicks,
                exploreLargeExternalTileClicks,
                exploreMediumTileExternalTileClicks
            )
            // The throttle is applied once to the merged stream, not to each stream separately.
            lifecycleSubscribe(Observable.mergeArray(*eventTapClicks.toTypedArray()).throttle()) { tile ->
                logTileTapEvent(tile)
                // The override wins whenever it is non-null, even over openType. Example: override
                // null and openType Unknown gives null, so defaultOpenType is used. Override
                // Unknown and openType WebView also gives null, so defaultOpenType is used rather
                // than WebView.
                val openType = (tile.overridedOpenType ?: tile.openType).takeIf { it != OpenType.Unknown }
                when (openType ?: tile.defaultOpenType) {
                    // WebView and InternalBrowser both pass true to openUriInBrowser;
                    // ExternalBrowser passes false. A tile with no URL does nothing.
                    OpenType.WebView -> tile.url?.let { requireContext().openUriInBrowser(it, true) }
                    OpenType.InternalBrowser -> tile.url?.let { requireContext().openUriInBrowser(it, true) }
                    OpenType.ExternalBrowser -> tile.url?.let { requireContext().openUriInBrowser(it, false) }
                    OpenType.NativeBrowser -> tile.url?.let {
                        // Pushed onto the child navigation stack rather than opened outside the
                        // app.
                        childNav.fragmentSubject.onNext(
                            ShopsWebFragment.getInstance(
                                WebViewRequest(it)
                            )
                        )
                    }
                    OpenType.NativeApp -> handleNativeAppOpen(tile)
                    OpenType.BasicNativeBrowser -> {
                        tile.url?.let {
                            childNav.fragmentSubject.onNext(
                                ZipBasicNativeWebFragment.getInstance(it)
                            )
                        }
                    }
                    // Reached only when the override, the openType and defaultOpenType all resolve
                    // to Unknown.
                    OpenType.Unknown -> Unit
                }
            }

            // Process incoming deep links
            lifecycleSubscribe(nav.deepLinkRoutingSubject
                .filter { it.route == Route.EXPLORE }
                .throttle()) { message ->
                message.uri.pathSegments.getOrNull(1)?.let { segment -> Route.EXPLORE.getChildRoute(segment) }?.let {
                    // The second path segment is looked up as a child route of EXPLORE. A missing
                    // segment or an unmatched one skips this block, but deep-link state is still
                    // cleared.
                    when (it) {
                        Route.EXPLORE_SHOP -> {
                            // Stays null if building the URL throws, which sends the route to the
                            // search page.
                            var finalSearchUrl: String? = null
                            try {
                                // The prefix joins linkPrefix with the EXPLORE and EXPLORE_SHOP
                                // path definitions. If the URI does not start with it,
                                // removePrefix leaves the string unchanged before decoding.
                                val searchUrlWithPrefix = "${message.linkPrefix}/${Route.EXPLORE.definition.path}/${Route.EXPLORE_SHOP.definition.path}/"
                                val searchUrl = message.uri.toString().removePrefix(searchUrlWithPrefix).urlDecoded
                                finalSearchUrl = searchUrl.replace(
                                    requireContext().getString(R.string.deeplink_http_scheme_separator),
                                    "://"
                                )
                            } catch (e: Exception) {
                            }

                            // Fall back to the search page when no valid web url was given
                            finalSearchUrl?.takeIf { url -> URLUtil.isNetworkUrl(url) }?.let { url ->
                                childNav.fragmentSubject.onNext(
                                    ShopsWebFragment.getInstance(
                                        WebViewRequest(url)
                                    )
                                )
                            } ?: childNav.fragmentSubject.onNext(
                                ShopsWebFragment.getInstance(
                                    WebViewRequest(
                                        ShopsWebFragment.SEARCH_URL
                                    )
                                )
                            )
                        }
                        // Deals opens directly with no extra checks.
                        Route.EXPLORE_DEALS -> childNav.fragmentSubject.onNext(DealsFragment())
                        Route.EXPLORE_INVITE_FRIEND -> {
                            // When referral data is EMPTY the link is ignored, though the state is
                            // still cleared.
                            if (UserPreferences.referral != ReferAFriendModel.EMPTY) {
                                logEvent(label = "referer_tile")
                                childNav.fragmentSubject.onNext(ReferralHomeFragment())
                            }
                        }
                        else -> Unit
                    }
                }

                // Runs for every EXPLORE message, whether or not a child route matched.
                nav.clearDeeplinkState()
            }

            // These clicks feed sharedElementFragmentSubject, so they reach the transaction
            // handler at the top of onViewCreated.
            lifecycleSubscribe(exploreListViewTileClicks.throttle()) { (tile, sharedElements) ->
                logEvent(label = tile.clickTrackingLabel, value = tile.clickTrackingValue, position = tile.order)
                // Stored on the view model next to returnTransitionTargetNames, which the
                // transaction handler sets.
                shopViewModel.returnTransitionListViewId = tile.adapterId
                childNav.sharedElementFragmentSubject.onNext(ExploreListViewFragment.newInstance(tile) to sharedElements)
            }
        }
    }

    private fun logTileTapEvent(tile: ContentfulOpenable) {
        // Every ListViewTile logs the fixed label "list_view_page" instead of its own tracking
        // label.
        val trackingLabel = if (tile !is ListViewTile) tile.clickTrackingLabel else "list_view_page"
        logEvent(label = trackingLabel, value = tile.clickTrackingValue, position = tile.order)
    }

    /**
     * Tries three routes in order: a deep link on the app host, then a deep-link rule, then the
     * tile URL.
     */
    private fun handleNativeAppOpen(tile: ContentfulOpenable) {
        // LargeExternalTile URLs are opened with false; every other tile type passes true.
        val isExternalTile = tile is LargeExternalTile

        // Handle the routing through the deeplink subject
        // We will need to determine the appropriate type of rule handler
        tile.deepLink?.let { deepLink ->
            if (deepLink.startsWith(requireContext().getString(R.string.deep_link_host))) {
                val tileDeepLink = tile.deepLink!!.let {
                    val appContext = ZipApp.context
                    val host = appContext.getString(R.string.deep_link_host)
                    val scheme = appContext.getString(R.string.deep_link_app_scheme)
                    val url =
                        if (it.startsWith(host)) {
                            "$scheme://$it"
                        } else {
                            "$scheme://$host/$it"
                        }
                    Uri.parse(url)
                }
                nav.deepLinkHandlingSubject.onNext(tileDeepLink)
                // Returning here skips the rule lookup and the URL fallback.
                return
            }
        }

        tile.meta?.deepLinkRule?.let { safeRule ->
            tileDeepLinkDisposable.dispose()
            // Only the first emission of visible account product types is used. The rule handler
            // maps it to a deep link or to null.
            tileDeepLinkDisposable = walletRepository.visibleAccountProductTypes
                .take(1)
                .apiSubscribe(
                    onNext = {
                        ruleHandlerFactory
                            .getInstance(safeRule)
                            .let { it as ProductDeepLinkRuleHandler }
                            .handle(it)
                            ?.let { deepLink ->
                                nav.deepLinkHandlingSubject.onNext(deepLink)
                            } ?: run {
                            // A null deep link from the handler falls back to the tile URL.
                            tile.url?.let {
                                requireContext().openUriInBrowser(it, !isExternalTile)
                            }
                        }
                    },
                    onError = {
                        tile.url?.let {
                            // Errors from the wallet lookup also fall back to the tile URL.
                            requireContext().openUriInBrowser(it, !isExternalTile)
                        }
                    }
                )
        } ?: run {
            // Tiles without a deep-link rule go straight to their URL, if they have one.
            tile.url?.let {
                requireContext().openUriInBrowser(it, !isExternalTile)
            }
        }
    }

    // region DependencyInjection
    private val shopViewModel by viewModel<ShopViewModel>()
    private val walletRepository by inject<WalletRepository>()
    private val staticRepository by inject<StaticRepository>()
    /**
     * Internal rather than private, so other code in the module can read it.
     */
    internal val ruleHandlerFactory by inject<ContentfulRuleHandlerFactory>()
    // endRegion

    private var tileDeepLinkDisposable: Disposable = Disposables.disposed()

    /**
     * Implements ShopContainerUI by forwarding to the delegate that owns the views.
     */
    override fun createView(ui: AnkoContext<ShopContainerFragment>): View = shopContainerUIImpl.createView(ui)

    /**
     * Used as the target container for the replace in the shared-element transaction.
     */
    override val childContainer: FrameLayout
        get() = shopContainerUIImpl.childContainer
    override val containerRoot: FrameLayout
        get() = shopContainerUIImpl.containerRoot
}
