/*
 * Runs the shop home screen. It fills a RecyclerView (exploreRV) with shop content and places a
 * header, a search bar and a single-use card tile above that content whenever the content is not
 * empty. onActivityCreated subscribes to view-model streams for view state, content, refresh and
 * tile-view tracking, and most of them wait until the page is visible before they act. onStart
 * subscribes to click streams that log events and then open native tiles, the map, web search,
 * card generation or the Tap and Zip flow. setExploreRvAdapter records staticBarPosition each time
 * it runs, and the scroll subscription compares the list search bar's window y against it to
 * switch the card background.
 */
package co.syvelix.view.shop.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.isVisible

import co.syvelix.R
import co.syvelix.data.model.pojo.common.LoadingIndicatorMessage
import co.syvelix.data.model.pojo.content.ShopHeaderItem
import co.syvelix.data.model.pojo.content.ShopSearchBarItem
import co.syvelix.data.model.pojo.content.ShopSingleUseCardTileItem
import co.syvelix.data.model.pojo.content.ShopTapAndZipTileItem
import co.syvelix.data.model.service.contentful.ContentModel
import co.syvelix.data.model.service.contentful.explore.MapDeeplinkOptions
import co.syvelix.data.model.webview.WebViewRequest
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.ContentfulRepository
import co.syvelix.service.timeout.isOverShopTapAndZipTileInteractionTimeout
import co.syvelix.util.MarketingEvent
import co.syvelix.util.firstDataLayout
import co.syvelix.util.isNetworkDisconnected
import co.syvelix.util.logEvent
import co.syvelix.util.logMarketingEvent
import co.syvelix.util.popIn
import co.syvelix.util.throttle
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.contentful.ListViewViewHolder
import co.syvelix.view.common.widgets.explore.ShopSearchBarViewUi
import co.syvelix.view.common.widgets.explore.ShopsTapAndZipTileAction
import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.toDeeplinkUri
import co.syvelix.view.home.contentful.ContentfulViewModel
import co.syvelix.view.home.contentful.NativeTileActivity
import co.syvelix.view.main.MainViewModel
import co.syvelix.view.map.MapActivity
import co.syvelix.view.shop.ShopViewModel
import co.syvelix.view.shop.browser.ShopsWebFragment
import co.syvelix.view.shop.browser.prompt.ShopsOutageErrorDialogFragment
import co.syvelix.view.shop.common.ShopsTermsAndConditionsFragment
import co.syvelix.view.shop.home.explore.ShopsItemAdapter
import co.syvelix.view.shop.vcn.ShopCardDialogFragment
import co.syvelix.view.tapandzip.TapAndZipViewModel
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment

import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding3.recyclerview.RecyclerViewChildAttachEvent
import com.jakewharton.rxbinding3.recyclerview.childAttachStateChangeEvents
import com.jakewharton.rxbinding3.recyclerview.scrollEvents
import com.jakewharton.rxbinding3.swiperefreshlayout.refreshes
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopHomeFragment :
    AbstractFragment(),
    ShopHomeUI by ShopHomeUIImpl() {

    override val trackingPageName = "shop"
    override val enterAnimation: Int = R.anim.fade_in
    override val popExitAnimation: Int = R.anim.fade_out

    /**
     * Koin scopes this view model to the parent fragment, so fragments under the same parent share
     * one instance.
     */
    internal val shopViewModel by viewModel<ShopViewModel>(
        from = { requireParentFragment() }
    )

    /**
     * Shared view models are scoped to the hosting activity, so other fragments in that activity
     * see the same instances.
     */
    private val mainViewModel by sharedViewModel<MainViewModel>()

    private val tapAndZipViewModel by sharedViewModel<TapAndZipViewModel>()
    internal val contentfulViewModel: ContentfulViewModel by sharedViewModel()

    /**
     * Window y, in pixels, at which the list search bar is treated as reaching the fixed top bar.
     * -1 means it has not been measured yet, and scroll events are ignored until
     * setStaticSearchBarPosition sets it.
     */
    private var staticBarPosition = -1
    /**
     * Starts out already disposed, so a back press that disposes it before anything replaces it
     * has no effect.
     */
    private var tileDeepLinkDisposable: Disposable = Disposables.disposed()
    /**
     * Lazy, so the handler is built on the first single-use card click, once the fragment is
     * attached.
     */
    private val mfaVerificationHandler by lazy { MfaVerificationHandlerProvider(this).invoke() }

    private val searchHeaderItem: ShopHeaderItem
        get() = ShopHeaderItem(
            requireContext().getString(R.string.shops_title_message),
            "shopHeaderItem",
            0,
            viewTrackingLabel = "Shop header"
        )

    /**
     * Every read builds a new item from the same constant arguments, so a lookup by its adapterId
     * finds the search bar row that setExploreRvAdapter prepends.
     */
    private val searchBarItem: ShopSearchBarItem
        get() = ShopSearchBarItem(
            "shopSearchBar",
            0,
            viewTrackingLabel = "Shop search bar"
        )

    private val shopCardTileImage: Int
        get() = R.drawable.ic_small_single_use_card_visa

    private val shopCardTileItem: ShopSingleUseCardTileItem
        get() = ShopSingleUseCardTileItem(
            "shopCardTileItem",
            0,
            shopCardTileImage,
            R.string.shops_single_use_card_tile_title,
            R.string.shops_single_use_card_tile_subtitle,
            viewTrackingLabel = "Shop card tile"
        )

    /**
     * The order here is the order of the top rows: header, then search bar, then card tile.
     */
    private val staticShopElements: List<ContentModel>
        get() = listOf(searchHeaderItem, searchBarItem, shopCardTileItem)

    /**
     * The adapter is held only by exploreRV. The getter returns null when no adapter is set or
     * when it is not a ShopsItemAdapter, so callers use ?. and do nothing in that case.
     */
    internal var adapter: ShopsItemAdapter?
        get() = exploreRV.adapter as? ShopsItemAdapter
        private set(value) {
            exploreRV.adapter = value
        }

    internal val searchBarView: ShopSearchBarViewUi<*>?
        get() = exploreRV.findViewHolderForItemId(searchBarItem.adapterId) as? ShopSearchBarViewUi<*>

    /**
     * Measures the fixed top search container's window y and adds 12dp. For example, at y=200 on a
     * density-2 screen, 200 + 24 = 224.
     */
    private fun setStaticSearchBarPosition() {
        val itemPosition = IntArray(2)
        exploreFixedTopSearchFL.getLocationInWindow(itemPosition)
        staticBarPosition = itemPosition[1] + requireActivity().dip(12)
    }

    /**
     * Returns -1 while the search bar row is not bound, for example when it is scrolled off screen
     * or not yet laid out. Because -1 is at most any measured threshold, the scroll check then
     * counts the views as overlapping.
     */
    private val searchBarPosition: Int
        get() {
            val view = exploreRV.findViewHolderForItemId(searchBarItem.adapterId)
            return if (view is ShopSearchBarViewUi<*>) {
                val position = IntArray(2)
                view.itemView.getLocationInWindow(position)
                position[1]
            } else -1
        }

    /**
     * An outage takes precedence over everything else, and the method returns before any card flow
     * starts. Otherwise the card dialog opens only when the terms were accepted earlier; if not,
     * the terms screen opens instead.
     */
    internal fun showCardGenerationExperience() {
        if (shopViewModel.hasVCNOutage) {
            val outageDialog = ShopsOutageErrorDialogFragment.newInstance(
                shopViewModel.vcnOutageErrorTitle,
                shopViewModel.vcnOutageErrorMessage
            )
            // Only one dialog is shown at a time
            (activity as? AbstractActivity)?.topDialogFragment?.dismiss()
            outageDialog.show(childFragmentManager, null)
            return
        }

        val cardDialog = ShopCardDialogFragment.newInstance("shop")
        if (UserPreferences.hasAgreedToShopsTermsAndConditions) {
            nav.dialogFragmentSubject.onNext(cardDialog)
        } else {
            nav.fragmentSubject.onNext(ShopsTermsAndConditionsFragment())
        }
    }

    @Deprecated(message = "Removed entry for this method since release/1.2.7, but in case we still need it in the future, just keep it for 2 upcoming version")
    private fun setupNewFeatureToolTips() {
        if (!UserPreferences.hasSeenShopAnyWhereSearchBar) {
            UserPreferences.hasSeenShopAnyWhereSearchBar = true
            searchBarView?.newFeatureTipsTV?.popIn(1000L, 8000L)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Holds the enter transition for at most 500ms. The returning-tile logic below may start
        // it sooner.
        postponeEnterTransition(500, TimeUnit.MILLISECONDS)
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Emits LOADING first, and the 650ms debounce merges quick state changes into the last
        // one. Each state is then held until the page next becomes visible, so hidden pages do not
        // redraw.
        shopViewModel.exploreViewState
            .startWith(ViewState.LOADING)
            .debounce(650, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .delay { userVisibilityEvents.filter { it } }
            .lifecycleSubscribe(::setupViewState)

        // Starts the postponed transition once the returning tile's view holder is attached and ready
        shopViewModel.returnTransitionListViewId?.toLong()?.run {
            // Waits for the attached holder whose adapter id matches the returning tile, then for
            // its list's first data layout, and allows 150ms more before starting the transition.
            exploreRV
                .childAttachStateChangeEvents()
                .filter { it is RecyclerViewChildAttachEvent }
                .cast(RecyclerViewChildAttachEvent::class.java)
                .map { exploreRV.findContainingViewHolder(it.child)!! }
                .filter(ReturningAdapterIdPredicate(this, this@ShopHomeFragment))
                .cast(ListViewViewHolder::class.java)
                .flatMap(FirstDataLayoutMapper)
                .delay(150, TimeUnit.MILLISECONDS)
                .lifecycleSubscribe { startPostponedEnterTransition() }
                ?: startPostponedEnterTransition()
        } ?: startPostponedEnterTransition()

        // Refreshes content once referral data arrives while the page is visible
        val referralModelProperty = UserPreferences::referral
        // switchMap waits for the next time the page becomes visible. A newer referral value drops
        // that wait and starts a fresh one, so at most one refresh happens for each visible
        // moment. No refresh runs while offline.
        UserPreferences.listener(referralModelProperty, false, referralModelProperty.name)
            .filter { it != null }
            .switchMap { userVisibilityEvents.filter { it }.take(1) }
            .filter { isNetworkDisconnected().not() }
            .lifecycleSubscribe { contentfulViewModel.refresh() }

        // The new-feature tip is hidden whenever the page becomes hidden.
        userVisibilityEvents.filter { it.not() }
            .lifecycleSubscribe { searchBarView?.newFeatureTipsTV?.isVisible = false }

        // Each content list waits until the page is visible. While the card is not activated and
        // the Tap and Zip tile has either never been used or its interaction timeout has passed,
        // the list is also held until accounts and the Tap and Zip enabled event have each emitted
        // once. zipWith pairs every list with one feature-enabling event in order. The empty
        // startWith value builds an empty adapter at once.
        contentfulViewModel.shopContentfulResultsObservable
            .delay { userVisibilityEvents.filter { it } }
            .switchMap { content ->
                if (!UserPreferences.hasActivatedCard &&
                    (!UserPreferences.hasInteractedWithTapAndZipShopsTile || isOverShopTapAndZipTileInteractionTimeout())
                ) {
                    Observables.zip(
                        contentfulViewModel.accounts,
                        mainViewModel.tapAndZipEnabledEvent
                    ) { _, _ -> content }.take(1)
                } else {
                    Observable.just(content)
                }
            }
            .zipWith(nav.getFeatureEnablingEvents(), BiFunction { content: List<ContentModel>, _: Any -> content })
            .startWith(emptyList<ContentModel>())
            .lifecycleSubscribe {
                setExploreRvAdapter(it)
                exploreRV.setupCardBackground(it.isNotEmpty())
            }

        // A refresh clears the list and its card background, drops the search elevation and
        // reports LOADING until new content arrives.
        contentfulViewModel.shopRefreshEvent
            .delay { userVisibilityEvents.filter { it } }
            .lifecycleSubscribe {
                shopViewModel.searchContainerElevationSubject.onNext(false)
                setExploreRvAdapter()
                exploreRV.setupCardBackground(false)
                shopViewModel.exploreViewState.onNext(ViewState.LOADING)
            }

        // Each time the page becomes visible and exploreRV has laid out its first data, tile
        // attach events are logged once per tile id. switchMap starts a new distinct filter on
        // every visible period, so a tile is logged again after the user leaves and returns.
        userVisibilityEvents
            .filter { it }
            .delay { exploreRV.firstDataLayout() }
            .switchMap {
                shopViewModel.exploreTileAttachSubject
                    .distinct { it.id }
            }
            .lifecycleSubscribe {
                logEvent(
                    action = "view",
                    label = it.viewTrackingLabel,
                    value = it.viewTrackingValue,
                    position = it.order
                )
            }

        contentfulViewModel.shopViewStateObservable
            .delay { userVisibilityEvents.filter { it } }
            .lifecycleSubscribe(::setupViewState)

        // Emits only when the overlap state changes. For example, with a threshold of 224, a
        // search bar at y=180 counts as overlapping and the card background is turned off; moving
        // back to y=300 turns it on again.
        exploreRV.scrollEvents()
            .filter { staticBarPosition != -1 }
            .map { searchBarPosition <= staticBarPosition }
            .distinctUntilChanged()
            .startWith(false)
            .lifecycleSubscribe { areViewsOverlapping -> exploreRV.setupCardBackground(areViewsOverlapping.not()) }

        // Each URL from the view model is stored in the bubble, and tapping the bubble text opens
        // that URL in the shops web fragment.
        shopViewModel.setupShopsSearchBubbleSubject
            .lifecycleSubscribe {
                bubbleView.saveSearchedUrl(it)
            }
        bubbleView.onTextClicks().map { WebViewRequest(url = it) }
            .lifecycleSubscribe { parentChildNav.fragmentSubject.onNext(ShopsWebFragment.getInstance(it)) }

        bubbleView.closeButtonClicks()
            .lifecycleSubscribe { }
    }

    override fun onStart() {
        super.onStart()

        // Sets the proxy health flag to true before refreshing, so a pull-to-refresh tries the
        // proxy again.
        swipeRefresh.refreshes()
            .lifecycleSubscribe {
                logEvent(label = "refreshing")
                ContentfulRepository.isContentfulProxyHealthy = true
                contentfulViewModel.refresh()
            }

        // A back press disposes the pending tile deep-link subscription.
        nav.backPresses.lifecycleSubscribe {
            tileDeepLinkDisposable.dispose()
        }

        // The tile goes into the intent as an extra, and the view pairs it was emitted with drive
        // the scene transition into NativeTileActivity.
        shopViewModel.exploreNativeTileClicks.throttle()
            .lifecycleSubscribe { (tile, transitionPairs) ->
                logEvent(
                    label = tile.clickTrackingLabel,
                    value = tile.clickTrackingValue,
                    position = tile.order
                )
                val intent = requireActivity().intentFor<NativeTileActivity>()
                intent.putExtra("NATIVE_TILE_BUNDLE_KEY", tile)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    requireActivity() as AbstractActivity,
                    *transitionPairs
                ).toBundle()
                ActivityCompat.startActivity(requireContext(), intent, options)
            }

        // The tile is passed to MapActivity as MapDeeplinkOptions under the map tile key.
        shopViewModel.exploreMapTileClicks.throttle()
            .lifecycleSubscribe { tile ->
                logEvent(
                    label = tile.clickTrackingLabel,
                    value = tile.clickTrackingValue,
                    position = tile.order
                )
                startActivity(
                    requireActivity().intentFor<MapActivity>("MAP_TILE_BUNDLE_KEY" to tile as MapDeeplinkOptions)
                )
            }

        // Taps on the in-list search bar and on the fixed top field share one throttle and both
        // open the search URL.
        Observable.merge(
            shopViewModel.exploreSearchBarClicks,
            (exploreFixedTopSearchTIL.editText as TextInputEditText).clicks()
        ).throttle()
            .map { WebViewRequest(url = ShopsWebFragment.SEARCH_URL) }
            .lifecycleSubscribe {
                parentChildNav.fragmentSubject.onNext(ShopsWebFragment.getInstance(it))
            }

        // The loading indicator is shown on the main thread first. The click is then mapped to the
        // lazily built MFA handler and passed to the verification subscriber.
        shopViewModel.exploreSingleUseCardTileClicks
            .throttle()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                nav.loadingIndicatorSubject.onNext(LoadingIndicatorMessage())
            }
            .map { mfaVerificationHandler }
            .observeOn(AndroidSchedulers.mainThread())
            .lifecycleSubscribe(VerifyAnyAccountReference(mfa))

        // Every action, null included, ends by recording the interaction and removing the tile.
        // Null, and any action other than the two named ones, is logged as Dismiss.
        shopViewModel.exploreTileTapAndZipTileClicks
            .throttle()
            .lifecycleSubscribe { action ->
                action?.let {
                    when (it) {
                        ShopsTapAndZipTileAction.NAVIGATE_TO_CARDS_TAB -> {
                            navigateToTapAndZip()

                            logEvent(
                                label = "T&Z banner",
                                value = requireContext().getString(R.string.tap_and_zip_shop_tile_notification_primary_button_text)
                            )

                            MarketingEvent.TZ_BANNER_CLICK.logMarketingEvent()
                        }
                        ShopsTapAndZipTileAction.SIGN_UP_TO_ZIP -> {
                            parentChildNav.fragmentSubject.onNext(
                                ZipBasicNativeWebFragment.getInstance(tapAndZipViewModel.getZipPayApplyUrl())
                            )

                            logEvent(
                                label = "T&Z banner",
                                value = requireContext().getString(R.string.tap_and_zip_shop_zm_tile_notification_primary_button_text)
                            )
                        }
                        else -> {
                            logEvent(label = "T&Z banner", value = "Dismiss")
                        }
                    }
                } ?: logEvent(label = "T&Z banner", value = "Dismiss")

                // The flag and timestamp saved here feed the Tap and Zip gate in the content
                // pipeline in onActivityCreated.
                UserPreferences.hasInteractedWithTapAndZipShopsTile = true
                UserPreferences.lastShopTapAndZipTileInteractionTimestamp = System.currentTimeMillis()

                dismissTapAndZipTile()
            }
    }

    /**
     * Clears exploreRV's adapter when the view is destroyed, so the adapter is not kept past its
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
    }

    /**
     * A new adapter is built on every call from the view model's click subjects. The static rows
     * are added only when there is content: five items give eight rows, and an empty list gives
     * none. The fixed bar threshold is then measured again.
     */
    private fun setExploreRvAdapter(items: List<ContentModel> = emptyList()) {
        adapter = ShopsItemAdapter(
            shopViewModel.exploreMapTileClicks,
            shopViewModel.exploreCarouselClicks,
            shopViewModel.exploreLargeExternalTileClicks,
            shopViewModel.exploreNativeTileClicks,
            shopViewModel.exploreGridViewBtnClicks,
            shopViewModel.exploreGridViewItemClicks,
            shopViewModel.exploreListViewTileClicks,
            shopViewModel.exploreTileAttachSubject,
            shopViewModel.exploreMediumTileExternalTileClicks,
            shopViewModel.exploreSearchBarClicks,
            shopViewModel.exploreSingleUseCardTileClicks,
            shopViewModel.exploreTileTapAndZipTileClicks
        )

        val staticItems = staticShopElements.takeIf { items.isNotEmpty() }.orEmpty()

        adapter?.shopItems = staticItems + items

        setStaticSearchBarPosition()
    }

    /**
     * The tile is removed before the deep link is sent, so it is already gone when the user comes
     * back.
     */
    private fun navigateToTapAndZip() {
        dismissTapAndZipTile()
        nav.deepLinkHandlingSubject.onNext(Route.TAP_AND_ZIP_ACTIVATE.toDeeplinkUri())
    }

    /**
     * Keeps every row except the Tap and Zip tile, matched by its default id. A null adapter
     * leaves nothing to change.
     */
    private fun dismissTapAndZipTile() {
        adapter?.shopItems = (
            adapter?.shopItems?.filterNot { it.id == ShopTapAndZipTileItem.defaultId }.orEmpty()
        )
        UserPreferences.hasInteractedWithTapAndZipShopsTile = true
    }
}
