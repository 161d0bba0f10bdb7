/*
 * Builds the home dashboard, which holds account cards for each supported product type, a carousel
 * of discovery tiles, a reward balance card, a JTBD carousel and a tap-and-zip tile. Taps on these
 * open deep links, browsers, in-app web fragments or new activities. Data comes from injected
 * repositories and shared view models as Rx streams, and most streams are held back by delay until
 * userVisibilityEvents emits true. Deep-link routing and the rewards-redeemed signal are wired in
 * onViewCreated. The adapter is set in onActivityCreated, which must happen before onStart reads
 * dashboardItemAdapter and subscribes to everything else. Pull-to-refresh and retry both call
 * refreshRepositories but set ContentfulRepository.isContentfulProxyHealthy to opposite values.
 */
package co.syvelix.view.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView.NO_POSITION

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.getData
import co.syvelix.data.model.service.tryOrError
import co.syvelix.data.model.service.contentful.ContentModel
import co.syvelix.data.model.service.contentful.discovery.DiscoveryTile
import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.data.model.service.contentful.discovery.MediumTile
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.data.model.service.contentful.explore.ContentfulOpenable
import co.syvelix.data.model.service.contentful.explore.ExploreTile
import co.syvelix.data.model.service.contentful.explore.OpenType
import co.syvelix.data.model.service.contentful.rule.ContentfulRuleHandlerFactory
import co.syvelix.data.model.service.wallet.Wallet
import co.syvelix.data.model.webview.WebViewRequest
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.ContentfulRepository
import co.syvelix.di.KoinName
import co.syvelix.di.RepositoryManager
import co.syvelix.util.EventType
import co.syvelix.util.NoError
import co.syvelix.util.ZipLogger
import co.syvelix.data.model.service.innerMap
import co.syvelix.util.logEvent
import co.syvelix.util.openUriInBrowser
import co.syvelix.util.throttle
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.InfoDialogFragment
import co.syvelix.view.common.InfoDialogModel
import co.syvelix.view.common.ViewState
import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.clear
import co.syvelix.view.deeplink.hasRouting
import co.syvelix.view.deeplink.toDeeplinkUri
import co.syvelix.view.home.contentful.ContentfulViewModel
import co.syvelix.view.home.contentful.DashboardItemAdapter
import co.syvelix.view.home.contentful.NativeTileActivity
import co.syvelix.view.reward.RewardContainerFragment
import co.syvelix.view.reward.dashboard.DashboardRewardBalanceCardViewData
import co.syvelix.view.reward.dashboard.DashboardRewardViewModel
import co.syvelix.view.shop.browser.ShopsWebFragment
import co.syvelix.view.shop.onboarding.OnboardingCarouselCallback
import co.syvelix.view.shop.onboarding.OnboardingCarouselFragment
import co.syvelix.view.shop.onboarding.OnboardingMode
import co.syvelix.view.tapandzip.TapAndZipViewModel
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment

import com.jakewharton.rxbinding3.core.scrollChangeEvents
import com.jakewharton.rxbinding3.recyclerview.dataChanges
import com.jakewharton.rxbinding3.swiperefreshlayout.refreshes
import com.jakewharton.rxbinding3.view.ViewScrollChangeEvent

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.combineLatest
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.io.IOException

import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * View members such as scrollView, discoverRV, swipeRefresh, the card UIs and createView are not
 * declared in this class body; they come from the supertypes, including the DashboardUi delegate
 * created along with each fragment instance.
 */
class DashboardFragment : AbstractFragment(), DashboardUi by DashboardUiImpl(), ZipLogger {

    /**
     * Gets a value on swipe-to-refresh, and on retry only when the latest error is an IOException.
     */
    private val refreshWebViewSubject: PublishSubject<Unit> by inject(KoinName.WEBVIEW_REFRESH.name)
    /**
     * A BehaviorSubject replays its last URI to each new subscriber, so the fragment writes
     * Uri.EMPTY after handling a tile deep link; otherwise the same tile would be opened again on
     * the next onStart.
     */
    private val deepLinkUriSubject: BehaviorSubject<Uri> by inject(KoinName.DEEP_LINK_URI.name)

    private val repositoryManager by inject<RepositoryManager>()
    /**
     * These three tile repositories are zipped together in discoveryTiles and refreshed through
     * repositoryManager.
     */
    private val nativeTileRepository by inject<ContentfulRepository<NativeTile>>(KoinName.DISCOVER_NATIVE_TILE.name)
    private val largeExternalTileRepository by inject<ContentfulRepository<LargeExternalTile>>(KoinName.DISCOVER_LARGE_EXTERNAL_TILE.name)
    private val mediumTileRepository by inject<ContentfulRepository<MediumTile>>(KoinName.DISCOVER_MEDIUM_TILE.name)
    /**
     * Each signal triggers dashboardViewModel.refreshRewardsRedeem.
     */
    private val rewardsRedeemedSubject by inject<PublishSubject<Unit>>(KoinName.REWARDS_REDEEMED_SIGNAL.name)

    internal val ruleHandlerFactory by inject<ContentfulRuleHandlerFactory>()
    /**
     * sharedViewModel gives the activity-scoped instance, so state and click subjects are shared
     * with other fragments of the same activity.
     */
    internal val dashboardViewModel by sharedViewModel<DashboardViewModel>()
    private val tapAndZipViewModel by sharedViewModel<TapAndZipViewModel>()
    private val rewardViewModel by sharedViewModel<DashboardRewardViewModel>()
    private val contentfulViewModel by sharedViewModel<ContentfulViewModel>()

    // Ids of discovery tiles requested through a deep link
    private val discoverDeeplinkEvents: Observable<String> by lazy {
        // Reduces a URI to its last path segment, for example a URI ending in /tiles/abc yields
        // "abc"; URIs with no path segment map to "" and are dropped.
        deepLinkUriSubject
            .filter { it != Uri.EMPTY }
            .map { it.lastPathSegment ?: "" }
            .filter { it.isNotEmpty() }
    }
    /**
     * These flags make each scroll analytics event fire at most once per fragment instance;
     * onStart does not reset them, so they stay set across stop/start cycles.
     */
    private var hasTrackedScroll: Boolean = false
    private var hasTrackedScrollToBottom: Boolean = false

    override val trackingPageName: String
        get() = "dashboard"

    override val isLightStatusBar: Boolean = true

    /**
     * Each read of this property builds a new stream on the scroll view as it is at that moment.
     */
    private val dashboardScrolls: Observable<ViewScrollChangeEvent>
        get() {
            // share lets every subscriber reuse one scroll listener on the current scroll view.
            return scrollView.scrollChangeEvents().share()
        }

    private val dashboardItemAdapter: DashboardItemAdapter
        get() {
            // The cast needs the adapter that onActivityCreated installs; reading this before then
            // fails.
            return discoverRV.adapter as DashboardItemAdapter
        }

    /**
     * Combines the discovery tiles with the wallet, emitting once both have been retrieved.
     * The result is emitted back to the dashboard for those tiles to be displayed in the carousel.
     */
    private val discoveryTiles: Observable<ApiResult<List<DiscoveryTile>>> by lazy {
        // zip pairs emissions by index, so the nth emission of each repository is combined, and a
        // repository that emits more often waits for the others; distinctUntilChanged then drops a
        // triple equal to the previous one.
        val tileResults = Observables.zip(
            nativeTileRepository.broadcast,
            largeExternalTileRepository.broadcast,
            mediumTileRepository.broadcast
        ).distinctUntilChanged()

        // innerMap turns the wallet inside the ApiResult into its shouldDisplay flag, keeping any
        // error as it is.
        val walletDisplayResult = dashboardViewModel.walletRepository.broadcast
            .innerMap { wallet -> wallet.shouldDisplay }
            .distinctUntilChanged()

        // combineLatest re-emits whenever either the tile triple or the wallet flag changes.
        // tryOrError runs the block only on the flag's data, and share lets the adapter subscriber
        // reuse one upstream.
        Observables.combineLatest(tileResults, walletDisplayResult) { (nativeTiles, largeTiles, mediumTiles), shouldDisplayResult ->
            shouldDisplayResult.tryOrError { shouldDisplay ->
                if (shouldDisplay) {
                    // listOfNotNull skips any result whose getData is null, so one failed
                    // repository does not hide the others; for example 2 native, none large and 3
                    // medium tiles give a list of 5.
                    listOfNotNull<List<DiscoveryTile>>(
                        nativeTiles.getData(),
                        largeTiles.getData(),
                        mediumTiles.getData()
                    ).flatten()
                } else {
                    // An undisplayable wallet yields an empty list, which onStart turns into a
                    // hidden discoverGroup.
                    emptyList<DiscoveryTile>()
                }
            }
        }.share()
    }


    /**
     * Routes passing DashboardDeeplinkRouteFilter are stored in the reward deep-link relay, then
     * held until the balance card settles. If it settles in any state other than CONTENT, the
     * relay is cleared, so subscribeRewardEvents does not push RewardContainerFragment for a card
     * that cannot show data.
     */
    private fun setupDeeplinkSubscription() {
        lifecycleSubscribe(nav.deepLinkRoutingSubject
            .filter(DashboardDeeplinkRouteFilter)
            .doOnNext { rewardViewModel.rewardDeeplinkRelay.accept(it) }
            .switchMap {
                // switchMap drops any wait for an earlier route when a newer one arrives. take(1)
                // ends the wait at the first CONTENT, error or empty balance card.
                rewardViewModel.balanceCardViewDataObservable
                    .filter {
                        // Any other view state is skipped, so the wait continues past it.
                        it.viewState == ViewState.CONTENT ||
                            it.viewState == ViewState.ERROR_STATE ||
                            it.viewState == ViewState.EMPTY_STATE
                    }
                    .take(1)
            }) {
            // In CONTENT state the routing is left in the relay for subscribeRewardEvents to act
            // on.
            if (it.viewState != ViewState.CONTENT) {
                rewardViewModel.rewardDeeplinkRelay.clear()
            }
        }
    }

    /**
     * Assigned in launchRewardOnboarding just before it is handed to the carousel fragment.
     */
    private lateinit var rewardsOnboardingCallback: OnboardingCarouselCallback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = createView(AnkoContext.create(requireContext(), this))


    /**
     * Only deep-link routing and the rewards-redeemed signal are wired here; all other
     * subscriptions are made in onStart.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup deeplink subscription
        setupDeeplinkSubscription()

        // Account reward

        lifecycleSubscribe(rewardsRedeemedSubject) {
            dashboardViewModel.refreshRewardsRedeem()
        }

    }

    /**
     * The adapter receives the view model's three click streams, so tile taps reach the subjects
     * that onStart subscribes to.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        discoverRV.adapter = DashboardItemAdapter(
            dashboardViewModel.largeExternalTileClicks,
            dashboardViewModel.nativeTileClicks,
            dashboardViewModel.mediumTileClicks
        )
    }

    override fun onStart() {
        super.onStart()
        // Pull-to-refresh stays off until the wallet first emits successfully, which re-enables
        // it.
        swipeRefresh.isEnabled = false

        lifecycleSubscribe(swipeRefresh.refreshes()) {
            logEvent(
                action = "click",
                label = "refreshing"
            )

            // A manual refresh sets the flag to true, while the retry path sets it to false.
            ContentfulRepository.isContentfulProxyHealthy = true
            repositoryManager.refreshRepositories()
            refreshWebViewSubject.onNext(Unit)
        }

        val elevationChangeEvents = dashboardScrolls.map { it.scrollY }
        // The status bar is raised once content scrolls past the top window inset.
        lifecycleSubscribe(elevationChangeEvents) { scrollY ->
            dashboardViewModel.elevateStatusBarSubject.onNext(scrollY > globalTopWindowInset)
            if (!hasTrackedScroll) {
                logEvent(
                    action = "scroll",
                    label = "scrolled",
                    section = "discovery"
                )
                hasTrackedScroll = true
            }
            // height is the largest scroll offset. For example, with a 2000px child in an 800px
            // viewport it is 1200, and with dip(10) equal to 30px the bottom event fires at
            // scrollY 1170 or more.
            val childView = scrollView.getChildAt(0)
            val height = childView.measuredHeight - scrollView.measuredHeight
            if (scrollY >= (height - requireActivity().dip(10)) && !hasTrackedScrollToBottom) {
                logEvent(
                    action = "scroll",
                    label = "scrolled_bottom",
                    section = "discovery"
                )
                hasTrackedScrollToBottom = true
            }
        }

        // Each wallet refresh request shows the loading state, but only once the user can see the
        // dashboard.
        lifecycleSubscribe(
            dashboardViewModel.walletRepository.refreshRelay.delay {
                userVisibilityEvents.filter { it }
            }) {
            setLoading()
        }


        // AccountCard binding.
        ProductType.supportedValues().mapIndexed { _, productType ->
            val productStateObservable = getSharedViewModel<AccountViewModel>(key = productType.name) {
                parametersOf(productType)
            }.productUiStateRelay
            // Combining with the referral notification preference re-pushes the latest product
            // state whenever that preference changes; the preference value itself is thrown away.
            lifecycleSubscribe(
                Observables.combineLatest(
                    productStateObservable,
                    UserPreferences.isReferralNotificationEnabledObservable()
                ).map { (productUiState, _) -> productUiState }.delay {
                    userVisibilityEvents.filter { it }
                }
            ) { updateProductUiState(productType, it) }
        }


        // Each retry click carries the latest error held by the view model.
        lifecycleSubscribe(dashboardViewModel.retryClicks.map {
            dashboardViewModel.errors.value!!
        }) {
            ContentfulRepository.isContentfulProxyHealthy = false
            swipeRefresh.isRefreshing = true
            repositoryManager.refreshRepositories()
            if (it is IOException) {
                refreshWebViewSubject.onNext(Unit)
            }
        }
        // Adds each tile list to the adapter and hides the section when the list is empty or the
        // stream errors.
        discoveryTiles
            .delay { userVisibilityEvents.filter { it } }
            .apiSubscribe(onNext = {
                dashboardItemAdapter.addItems(it)
                discoverGroup.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            }, onError = { discoverGroup.visibility = View.GONE })

        // Subscribe to wallet to error and loading and upward errors accordingly.
        val errorRelay = dashboardViewModel.errors
        // A wallet with data but shouldDisplay false is turned into an ApiError and logged with
        // the customer id; a response with no data passes through unchanged.
        val walletApiSubscription = dashboardViewModel
            .walletRepository.broadcast
            .map { response ->
                response.getData()?.let {
                    if (!it.shouldDisplay) {
                        logEvent(EventType.EMPTY_ACCOUNT, label = "CustomerID", value = UserPreferences.customerId)
                        ApiError<Wallet>(IllegalStateException("wallet response contains no valid accounts or applications"))
                    } else {
                        response
                    }
                } ?: response
            }

            .delay { userVisibilityEvents.filter { it } }

        // Success clears the shared error with NoError, stops the refresh spinner and enables
        // pull-to-refresh; failures publish the error instead.
        walletApiSubscription.apiSubscribe(onNext = {
            errorRelay.onNext(NoError)
            swipeRefresh.isRefreshing = false
            swipeRefresh.isEnabled = true
        }, onError = {
            errorRelay.onNext(it)
        })

        // Define behaviour on action.
        lifecycleSubscribe(uiEvents.throttle()) {
            // Each UI event carries its own action, which runs against this fragment; throttle
            // limits rapid repeats.
            it.action(this)
        }

        // We need to wait for the full list to be recreated before trying to find a position,
        // otherwise, we may perform our action while the list is still empty
        val nativeTileDeeplinks = discoverDeeplinkEvents.delaySubscription(
            dashboardItemAdapter.dataChanges()
                .map { it.itemCount }
                .startWith(dashboardItemAdapter.itemCount)
                .filter { itemCount ->
                    // we want to wait for any filtering that may take place before we try for our position
                    itemCount != 0
                }
        ).map { nativeTileId ->
            return@map dashboardItemAdapter.findPositionForItemId(nativeTileId)
        }.filter {
            // we may get -1, from findPosition...
            it > NO_POSITION
        }

        // delaySubscription waits for a non-zero adapter count. startWith means an already filled
        // adapter does not wait. The tile is scrolled into focus and clicked only if its view is
        // laid out, but the URI is cleared either way so it is not replayed.
        nativeTileDeeplinks.lifecycleSubscribe(onNext = { position: Int ->
            discoverRV.layoutManager!!.findViewByPosition(position)?.let { viewToShow ->
                scrollView.requestChildFocus(discoverRV, viewToShow)
                // Fires the tile view's own click listener, as a user tap would.
                viewToShow.performClick()
            }

            deepLinkUriSubject.onNext(Uri.EMPTY)
        }, onError = { })


        // Native tile click behaviour.
        lifecycleSubscribe(dashboardViewModel.nativeTileClicks.throttle()) { (tile, sharedViews) ->
            logEvent(
                label = tile.internalName,
                value = tile.url,
                section = "discovery",
                position = tile.order
            )
            // The tile goes to NativeTileActivity as a Parcelable extra, and sharedViews drive the
            // scene transition.
            val intent = Intent(requireActivity(), NativeTileActivity::class.java)
            intent.putExtra(
                "NATIVE_TILE_BUNDLE_KEY",
                tile as Parcelable
            )
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                requireActivity() as AbstractActivity,
                *sharedViews
            ).toBundle()
            ActivityCompat.startActivity(requireContext(), intent, options)
        }

        // Large tile click behaviour.
        lifecycleSubscribe(dashboardViewModel.largeExternalTileClicks.throttle()) {
            // Large tiles skip the open-type choice and always go through handleNativeAppOpen.
            handleNativeAppOpen(it)
        }

        // Medium tile click behaviour.
        // This can also be a dashboard JTBD click
        lifecycleSubscribe(
            Observable.mergeArray<ContentModel>(
                dashboardViewModel.mediumTileClicks,
                contentfulViewModel.dashboardJtbdCarouselTileClicks
            ).throttle()
        ) { model ->
            val tile = model as ExploreTile
            // Medium tiles and JTBD carousel tiles share this handler, so both must be ExploreTile
            // and ContentfulOpenable.
            logEvent(
                label = tile.clickTrackingLabel,
                value = tile.clickTrackingValue,
                position = tile.order
            )

            with(model as ContentfulOpenable) {
                // an overridden open type wins, unless it is unknown
                val type = (overridedOpenType ?: openType).takeIf { it != OpenType.Unknown } ?: defaultOpenType
                when (type) {
                    OpenType.NativeApp -> {
                        handleNativeAppOpen(this)
                    }
                    OpenType.ExternalBrowser -> {
                        // ExternalBrowser passes false to openUriInBrowser, while InternalBrowser
                        // and WebView pass true; a null url does nothing.
                        url?.let { url -> requireContext().openUriInBrowser(url, false) }
                    }
                    OpenType.NativeBrowser -> {
                        // Both native browser types push a web fragment through parentChildNav
                        // instead of leaving the app.
                        url?.let { url ->
                            parentChildNav.fragmentSubject.onNext(
                                ShopsWebFragment.getInstance(WebViewRequest(url))
                            )
                        }
                    }
                    OpenType.BasicNativeBrowser -> {
                        url?.let { url ->
                            parentChildNav.fragmentSubject.onNext(
                                ZipBasicNativeWebFragment.getInstance(url)
                            )
                        }
                    }
                    OpenType.InternalBrowser, OpenType.WebView -> {
                        url?.let { url -> requireContext().openUriInBrowser(url, true) }
                    }
                    else -> Unit
                }
            }
        }


        // Reward and JTBD/tap-and-zip subscriptions are also made from onStart.
        subscribeRewardEvents()
        subscribeContentfulEvents()
    }

    private fun subscribeRewardEvents() {
        // Watch data from viewModel
        lifecycleSubscribe(rewardViewModel.balanceCardViewDataObservable.delay {
            userVisibilityEvents.filter { it }
        }) { rewardData: DashboardRewardBalanceCardViewData ->
            listOf<View>(rewardTitleTV, rewardCardUI.container).forEach {
                // An EMPTY reward state hides both the title and the card; every other state shows
                // them.
                it.visibility = if (rewardData.viewState == ViewState.EMPTY_STATE) View.GONE else View.VISIBLE
            }
            rewardCardUI.setupViewState(rewardData)
            // A pending reward deep link opens the reward screen once balance data arrives.
            if (rewardViewModel.rewardDeeplinkRelay.hasRouting()) {
                nav.fragmentSubject.onNext(RewardContainerFragment())
            }
        }

        // withLatestFrom pairs each click with the newest balance data, so clicks before the first
        // data are dropped.
        lifecycleSubscribe(
            rewardCardUI.container.throttleClicks()
                .withLatestFrom(rewardViewModel.balanceCardViewDataObservable, BiFunction { _, data ->
                    return@BiFunction data
                })
        ) { rewardData ->
            if (rewardData.viewState == ViewState.ERROR_STATE) {
                // An error state shows an info dialog and returns, so no navigation or tracking
                // happens.
                val infoDialogModel = InfoDialogModel(
                    emoji = "🛠",
                    title = requireContext().getString(R.string.dashboard_cashback_card_error_dialog_title),
                    body = requireContext().getString(R.string.dashboard_cashback_card_error_dialog_body),
                    primaryButtonText = requireContext().getString(R.string.dashboard_cashback_card_error_dialog_ok_button),
                    trackingPageName = "dashboard_rewards_unavailable"
                )
                parentChildNav.dialogFragmentSubject.onNext(
                    InfoDialogFragment.newInstance(infoDialogModel)
                )
                return@lifecycleSubscribe
            }

            // Users who have already seen the onboarding go straight to the reward screen; others
            // see the carousel first.
            if (UserPreferences.hasUserSeenRewardOnboarding) {
                nav.fragmentSubject.onNext(RewardContainerFragment())
            } else {
                launchRewardOnboarding()
            }

            rewardData.track()
        }
    }

    private fun subscribeContentfulEvents() {
        // JTBD viewdata
        lifecycleSubscribe(contentfulViewModel.dashboardJtbdViewDataObservable.delay {
            userVisibilityEvents.filter { it }
        }) { data ->
            jtbdCarouselUI.container.visibility =
                if (data.viewState == ViewState.EMPTY_STATE) View.GONE else View.VISIBLE

            // Only CONTENT renders, and in that state the carousel section and both subjects are
            // expected to be present.
            if (data.viewState == ViewState.CONTENT) {
                jtbdCarouselUI.render(
                    data.carouselSection!!,
                    data.itemAttachSubject!!,
                    data.itemClickSubject!!
                )
            }
        }

        // Log attach events
        lifecycleSubscribe(contentfulViewModel.dashboardJtbdItemAttachSubject.delay {
            // distinct by id logs each JTBD item's view only once per subscription, even if it is
            // attached again while scrolling.
            userVisibilityEvents.filter { it }
        }.distinct { it.id }) {
            logEvent(
                action = "view",
                label = it.viewTrackingLabel,
                value = it.viewTrackingValue,
                position = it.order
            )
        }

        // Tap and Zip Tile

        // View Data
        val tapAndZipViewDataObservable = contentfulViewModel.getDashboardTapAndZipTileViewDataObservable(
            tapAndZipViewModel.cardEnableStateObservable
        ).doOnNext {
            // A view event is logged for every emission of tile data, not only the first.
            logEvent(
                action = "view",
                label = "tap_and_zip_tile",
                value = if (it.hasActivatedCard) "Finish setting up Google Pay" else "Activate Tap & Zip"
            )
        }

        lifecycleSubscribe(tapAndZipViewDataObservable, tapAndZipTileUI::setupViewState)

        // Each click fetches one fresh view-data value, then routes to provisioning when a card is
        // already active or to activation otherwise.
        lifecycleSubscribe(tapAndZipTileUI.container.throttleClicks()
            .flatMap { contentfulViewModel.getDashboardTapAndZipTileViewDataObservable(tapAndZipViewModel.cardEnableStateObservable).take(1) }
        ) { data ->
            logEvent(
                label = "tap_and_zip_tile",
                value = if (data.hasActivatedCard) "Finish setting up Google Pay" else "Activate Tap & Zip"
            )

            if (data.hasActivatedCard) {
                nav.deepLinkHandlingSubject.onNext(Route.TAP_AND_ZIP_PROVISION.toDeeplinkUri())
            } else {
                nav.deepLinkHandlingSubject.onNext(Route.TAP_AND_ZIP_ACTIVATE.toDeeplinkUri())
            }
        }
    }

    private fun launchRewardOnboarding() {
        rewardsOnboardingCallback = object : OnboardingCarouselCallback {
            override fun onComplete() {
                // Navigates only if the onboarding flag reads true when the carousel completes.
                if (UserPreferences.hasUserSeenRewardOnboarding) {
                    nav.fragmentSubject.onNext(RewardContainerFragment())
                }
            }
        }

        val carouselFragment = OnboardingCarouselFragment.newInstance(
            OnboardingMode.ONBOARDING_CASHBACK,
            rewardsOnboardingCallback,
            "rewards_carousel",
            true,
            false
        )
        parentChildNav.fragmentSubject.onNext(carouselFragment)

        launch { }
    }

    /**
     * Labels the tap as first_time when onboarding is unseen, otherwise can_redeem or in_progress
     * according to readyToRedeem.
     */
    private fun DashboardRewardBalanceCardViewData.track() {
        logEvent(
            page = "dashboard",
            label = "reward tile",
            value = when {
                !UserPreferences.hasUserSeenRewardOnboarding -> "first_time"
                readyToRedeem -> "can_redeem"
                !readyToRedeem -> "in_progress"
                else -> ""
            }
        )
    }

    /**
     * Tries three routes in order: an in-app deep link, then a deep-link rule checked against
     * visible product types, then the plain url. It returns null only when the last branch has no
     * url.
     */
    private fun handleNativeAppOpen(openable: ContentfulOpenable): Unit? = with(openable) {
        // Only LargeExternalTile counts as external, which flips the flag passed to
        // openUriInBrowser.
        val isExternal = this is LargeExternalTile

        // prefer the tile's own deep link if it points at the app
        if (deepLink?.startsWith(requireContext().getString(R.string.deep_link_host)) == true) {
            val appContext = ZipApp.context
            val host = appContext.getString(R.string.deep_link_host)
            val scheme = appContext.getString(R.string.deep_link_app_scheme)
            val link = deepLink!!
            val uri = Uri.parse(
                if (link.startsWith(host)) "$scheme://$link" else "$scheme://$host/$link"
            )
            nav.deepLinkHandlingSubject.onNext(uri)
            Unit
        } else if (meta?.deepLinkRule != null) {
            val deepLinkRule = meta!!.deepLinkRule!!
            // Disposing first leaves at most one pending product lookup, so a quick second tap
            // cancels the first.
            tileDeepLinkDisposable.dispose()
            tileDeepLinkDisposable = dashboardViewModel.walletRepository.visibleAccountProductTypes.take(1)
                .apiSubscribe(
                    onNext = {
                        AvailableProductsCallback(deepLinkRule, openable, isExternal, this@DashboardFragment, openable).invoke(it)
                    },
                    onError = {
                        url?.let { url -> context?.openUriInBrowser(url, !isExternal, false) }
                    }
                )
            Unit
        } else {
            url?.let { url -> requireContext().openUriInBrowser(url, !isExternal) }
        }
    }
    /**
     * Starts disposed, so the first dispose call in handleNativeAppOpen does nothing.
     */
    private var tileDeepLinkDisposable: Disposable = Disposables.disposed()
}
