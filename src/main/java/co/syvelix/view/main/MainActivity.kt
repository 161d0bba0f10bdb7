package co.syvelix.view.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

import co.syvelix.R
import co.syvelix.data.model.pojo.common.LoadingIndicatorMessage
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.RemotePreferences
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.webview.EMPTY_HANDOFF
import co.syvelix.data.preferences.AppPreferences
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.data.service.BrazeApi
import co.syvelix.di.AuthManager
import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.service.timeout.isOverLastAppUpdateCheckTimeout
import co.syvelix.service.timeout.shouldRecreateWebView
import co.syvelix.util.AppUpdateUtils
import co.syvelix.util.UnsupportedAccountTypeException
import co.syvelix.util.appboy.InAppMessageButtonAction
import co.syvelix.util.appboy.rateUsInPlayStore
import co.syvelix.util.appboy.sendNotLikeUsEmail
import co.syvelix.view.NavigationViewModel
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.base.AbstractSecureActivity
import co.syvelix.view.base.ChildNavControllerFragment
import co.syvelix.view.base.isLaunchingDeepLink
import co.syvelix.view.deeplink.Route
import co.syvelix.view.giftcards.GiftcardViewModel
import co.syvelix.view.giftcards.toGiftcardCheckoutRequest
import co.syvelix.view.home.DashboardContainerFragment
import co.syvelix.view.home.wallet.AbstractProductWalletWebFragment
import co.syvelix.view.home.wallet.ZipMoneyWalletWebFragment
import co.syvelix.view.home.wallet.ZipPayWalletWebFragment
import co.syvelix.view.instore.v2.NewInstoreContainerFragment
import co.syvelix.view.mfa.MfaViewModel
import co.syvelix.view.mfa.TwoFactorDialogFragment
import co.syvelix.view.sdk.ZIP_GIFTCARDS_CHECKOUT_RC
import co.syvelix.view.settings.SettingsContainerFragment
import co.syvelix.view.shop.ShopContainerFragment
import co.syvelix.view.tapandzip.TapAndZipContainerFragment
import co.syvelix.view.tapandzip.TapAndZipViewModel

import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import kotlin.reflect.KClass

import org.jetbrains.anko.attr
import org.jetbrains.anko.setContentView
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.emptyParameterDefinition

const val WEB_VIEW_BACK_STACK_TAG = "webView"
/**
 * Top-level, so it is shared by every MainActivity instance in the process; null until assigned.
 */
private var wasLightTheme: Boolean? = null

/**
 * The bottom tabs in menu order, each with the container fragment that holds its screens.
 */
private val tabContainers: List<Pair<Int, KClass<out ChildNavControllerFragment>>> = listOf(
    R.id.tab_dashboard to DashboardContainerFragment::class,
    R.id.tab_shop to ShopContainerFragment::class,
    R.id.tab_in_store to NewInstoreContainerFragment::class,
    R.id.tab_tap_and_zip to TapAndZipContainerFragment::class,
    R.id.tab_settings to SettingsContainerFragment::class
)

private const val SELECTED_TAB_KEY = "selected_tab"

/**
 * The signed-in home: the bottom tabs (each a [ChildNavControllerFragment] kept in the inner
 * container, shown or hidden on selection), screens pushed above the tabs through the activity's
 * [NavigationViewModel], the product wallet web views, deep links, web wallet hand-offs,
 * snackbars, the loader and tooltips. The PIN and the forced refresh come from
 * [AbstractSecureActivity].
 */
class MainActivity : AbstractSecureActivity(),
    MainActivityUi by MainActivityUiImpl(),
    LoaderHelper<MainActivity> by LoaderHelperImpl(),
    TooltipHelper<MainActivity> by MainActivityTooltipHelperImpl(),
    DeeplinkHelper<MainActivity> by MainActivityDeeplinkHelperImpl(),
    WebWalletHandoffHelper<MainActivity> by MainActivityWebWalletHandoffHelperImpl() {

    val navModel: NavigationViewModel by viewModel()
    val mainViewModel: MainViewModel by viewModel()
    internal val tapAndZipViewModel: TapAndZipViewModel by viewModel()
    val giftcardViewModel: GiftcardViewModel by viewModel()
    val mfaModel: MfaViewModel by viewModel()

    val authManager: AuthManager by lazy { requireInjected(AuthManagerInjection(this, "", null, emptyParameterDefinition())) }
    val customerRepository: CustomerRepository by lazy { requireInjected(CustomerRepositoryInjection(this, "", null, emptyParameterDefinition())) }
    val walletRepository: WalletRepository by lazy { requireInjected(WalletRepositoryInjection(this, "", null, emptyParameterDefinition())) }
    private val staticRepository: StaticRepository by lazy { requireInjected(StaticRepositoryInjection(this, "", null, emptyParameterDefinition())) }
    private val appUpdateUtils: AppUpdateUtils by lazy { requireInjected(AppUpdateUtilsInjection(this, "", null, emptyParameterDefinition())) }
    private val brazeApi: BrazeApi by lazy { requireInjected(BrazeApiInjection(this, "", null, emptyParameterDefinition())) }

    /**
     * Tile ids of feed deep links, picked up by the dashboard.
     */
    val discoverDeepLinkSubject: BehaviorSubject<String> by lazy {
        requireInjected(BehaviorSubjectInjection(this, KoinName.DISCOVER_DEEPLINK.name, null, emptyParameterDefinition())).unchecked()
    }

    /**
     * The deep link waiting to be handled; Uri.EMPTY when there is none.
     */
    private val deepLinkUriSubject: BehaviorSubject<Uri> by lazy {
        requireInjected(BehaviorSubjectInjection2(this, KoinName.DEEP_LINK_URI.name, null, emptyParameterDefinition())).unchecked()
    }

    val onboardingStageSubject: BehaviorSubject<OnboardingStage> by lazy {
        requireInjected(BehaviorSubjectInjection3(this, KoinName.ONBOARDING_STAGE.name, null, emptyParameterDefinition())).unchecked()
    }

    /**
     * Every web fragment reloads on this (WEBVIEW_REFRESH).
     */
    val refreshAllWebViewsSubject: PublishSubject<Unit> by lazy {
        requireInjected(PublishSubjectInjection(this, KoinName.WEBVIEW_REFRESH.name, null, emptyParameterDefinition())).unchecked()
    }

    private val inAppMessageActionSubject: PublishSubject<InAppMessageButtonAction> by lazy {
        requireInjected(PublishSubjectInjection2(this, KoinName.IN_APP_MESSAGE_BUTTON_ACTION.name, null, emptyParameterDefinition())).unchecked()
    }

    /**
     * The snackbar on screen, so a new message can dismiss it.
     */
    var snackbar: Snackbar? = null

    /**
     * Set while the wallet web fragments are being (re)created; later requests wait on
     * [transactionCompleteRelay] instead of starting another transaction.
     */
    var webViewTransactionInProgress = false
    val transactionCompleteRelay: PublishRelay<Collection<ProductType>> = PublishRelay.create()

    private var selectedTabId = R.id.tab_dashboard

    /**
     * Set after the first [selectTab]; until then a restored back stack is kept.
     */
    private var tabsSetUp = false

    var lightStatusBar: Boolean = true
        set(value) {
            field = value
            WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = value
        }

    /**
     * The container fragment of the selected tab.
     */
    val selectedTabContainer: ChildNavControllerFragment?
        get() = supportFragmentManager.findFragmentByTag(tabTag(selectedTabId)) as? ChildNavControllerFragment

    /**
     * The screen on top of the selected tab.
     */
    val selectedTabTopFragment: AbstractFragment?
        get() = selectedTabContainer?.topFragment

    /**
     * The screen the user sees: a screen pushed over the tabs, the shown wallet web view, or else
     * the top of the selected tab.
     */
    val topFragment: AbstractFragment?
        get() = supportFragmentManager.run {
            if (backStackEntryCount == 0) {
                selectedTabTopFragment
            } else {
                val name = getBackStackEntryAt(backStackEntryCount - 1).name
                if (name == WEB_VIEW_BACK_STACK_TAG) visibleWebViewFragment else findFragmentByTag(name) as? AbstractFragment
            }
        }

    private val visibleWebViewFragment: AbstractProductWalletWebFragment?
        get() = ProductType.supportedValues()
            .mapNotNull { supportFragmentManager.findFragmentByTag(getFragmentTag(it)) as? AbstractProductWalletWebFragment }
            .firstOrNull { !it.isHidden }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(this)

        // A theme switch (night mode) recreates the activity; the wallet pages are rebuilt for it.
        val isLightTheme = attr(R.attr.isLightTheme).data != 0
        if (wasLightTheme != null && wasLightTheme != isLightTheme) {
            shouldRecreateWebView = true
        }
        wasLightTheme = isLightTheme

        giftcardViewModel.setup(navModel)
        supportFragmentManager.addOnBackStackChangedListener(BackStackChangedListener(supportFragmentManager, this))
        ViewCompat.setOnApplyWindowInsetsListener(outerContainer) { _, insets ->
            MainActivityOnCreate1(navModel.windowInsetsSubject).invoke(insets)
            insets
        }

        setupBottomNavigation(savedInstanceState?.getInt(SELECTED_TAB_KEY))
        subscribeNavigationEvents()
        subscribeLoaderEvents()
        subscribeTooltipEvents()
        setupBottomNavTooltips()
        subscribeWalletWebViews()
        subscribeDeepLinks()
        subscribeAppEvents()

        takeDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        takeDeepLink(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SELECTED_TAB_KEY, selectedTabId)
    }

    override fun onPause() {
        dismissTooltip()
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ZIP_GIFTCARDS_CHECKOUT_RC) {
            handleGiftcardSDKCheckoutResponse(resultCode, data)
        }
        tapAndZipViewModel.onActivityResultHandler(requestCode, resultCode, data)
    }

    /**
     * A callback set by a screen goes first. Then the top screen pushed over the tabs or inside the
     * selected tab handles it, the shown wallet web view is closed, and from the first screen of
     * another tab back leads to the dashboard; only there does it leave the app.
     */
    override fun onBackPressed() {
        navModel.backPresses.onNext(Unit)
        dismissTooltip()

        navModel.overrideNextBackPress?.let { callback ->
            navModel.overrideNextBackPress = null
            if (callback.ownerRef.get() != null) {
                callback.block(this)
                return
            }
        }

        val fragmentManager = supportFragmentManager
        val container = selectedTabContainer
        when {
            fragmentManager.backStackEntryCount > 0 -> {
                val lastEntry = fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 1)
                val pushed = fragmentManager.findFragmentByTag(lastEntry.name) as? AbstractFragment
                when {
                    lastEntry.name == WEB_VIEW_BACK_STACK_TAG -> hideWebViewIfNeeded()
                    pushed != null -> pushed.onBackPressed()
                    else -> fragmentManager.popBackStack()
                }
            }
            container != null && container.childFragmentManager.backStackEntryCount > 0 ->
                container.topFragment?.onBackPressed() ?: container.childFragmentManager.popBackStack()
            selectedTabId != R.id.tab_dashboard -> {
                if (selectedTabId == R.id.tab_in_store) {
                    navModel.clickSubjectInstoreBackPress.onNext(true)
                }
                bottomNav.selectedItemId = R.id.tab_dashboard
            }
            else -> super.onBackPressed()
        }
    }

    // region Tabs

    private fun tabTag(itemId: Int): String? = tabContainers.firstOrNull { it.first == itemId }?.second?.java?.name

    private fun setupBottomNavigation(restoredTabId: Int?) {
        // A tab container added hidden has no screen yet to pass its hidden state on to
        // (ChildNavControllerFragment.onHiddenChanged); its base screen takes it when attached.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                if ((f.parentFragment as? ChildNavControllerFragment)?.isHidden == true) f.userVisibleHint = false
            }
        }, true)
        bottomNav.inflateMenu(R.menu.main_bottom_navigation)
        bottomNav.menu.findItem(R.id.tab_tap_and_zip)?.isVisible = mainViewModel.tapAndZipEnabled
        bottomNav.setOnNavigationItemSelectedListener { item ->
            selectTab(item.itemId)
            true
        }
        val startTabId = restoredTabId?.takeIf { id -> tabContainers.any { it.first == id } }
            ?: bottomNav.menu.getItem(resources.getInteger(R.integer.tab_dashboard_index)).itemId
        if (bottomNav.selectedItemId == startTabId) selectTab(startTabId) else bottomNav.selectedItemId = startTabId
    }

    /**
     * Shows the container of [itemId] and hides the others. The first call adds the containers of
     * all shown tabs, so each takes events (such as a deep link's redirect to its screen) before it
     * is first selected. The containers keep their own stacks while hidden.
     */
    private fun selectTab(itemId: Int) {
        tabTag(itemId) ?: return
        dismissTooltip()
        selectedTabId = itemId
        val fragmentManager = supportFragmentManager
        // Screens pushed over the tabs (and a shown wallet web view) are left for the new tab.
        if (tabsSetUp && fragmentManager.backStackEntryCount > 0 && !fragmentManager.isStateSaved) {
            fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        fragmentManager.beginTransaction().apply {
            tabContainers.forEach { (id, containerClass) ->
                val name = containerClass.java.name
                val container = fragmentManager.findFragmentByTag(name)
                    ?: containerClass.java.getDeclaredConstructor().newInstance()
                        .takeIf { id == itemId || bottomNav.menu.findItem(id)?.isVisible == true }
                        ?.also { add(R.id.mainActivityInnerContainer, it, name) }
                if (id == itemId) {
                    // A restored back stack stays over the selected tab, which it keeps hidden.
                    if (tabsSetUp || fragmentManager.backStackEntryCount == 0) container?.let { show(it) }
                } else if (container != null && !container.isHidden) {
                    hide(container)
                }
            }
        }.commitNowAllowingStateLoss()
        tabsSetUp = true
        selectedTabTopFragment?.let { lightStatusBar = it.isLightStatusBar }
    }

    // endregion

    // region Navigation over the tabs

    /**
     * The fragment on screen below anything pushed next: the top pushed screen or shown web view,
     * else the selected tab's container.
     */
    private fun visibleTopLevelFragment(): Fragment? = supportFragmentManager.run {
        if (backStackEntryCount == 0) {
            selectedTabContainer
        } else {
            val name = getBackStackEntryAt(backStackEntryCount - 1).name
            if (name == WEB_VIEW_BACK_STACK_TAG) visibleWebViewFragment else findFragmentByTag(name)
        }
    }

    /**
     * Pushes [fragment] over the tabs. Like the tab containers, the tag (and back stack name) is
     * the depth, so "1" is the first screen pushed.
     */
    private fun pushFragment(fragment: AbstractFragment) {
        if (supportFragmentManager.isStateSaved) return
        supportFragmentManager.executePendingTransactions()
        val tag = (supportFragmentManager.backStackEntryCount + 1).toString()
        navModel.hideBottomBarRelay.accept(fragment.shouldHideBottomBar)
        supportFragmentManager.beginTransaction().apply {
            visibleTopLevelFragment()?.let { hide(it) }
            add(R.id.mainActivityInnerContainer, fragment, tag)
            addToBackStack(tag)
        }.commit()
        lightStatusBar = fragment.isLightStatusBar
    }

    private fun subscribeNavigationEvents() {
        navModel.fragmentSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { pushFragment(it) }

        navModel.dialogFragmentSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { fragment ->
            if (!supportFragmentManager.isStateSaved) {
                topDialogFragment?.dismiss()
                fragment.show(supportFragmentManager, fragment.javaClass.simpleName)
            }
        }

        navModel.popBackStackSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { supportFragmentManager.popBackStack() }
        navModel.popBackStackWithTagSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { tag ->
            supportFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        navModel.popFullBackStackSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack(
                    supportFragmentManager.getBackStackEntryAt(0).id,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
        }

        navModel.tabSwitchSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { index ->
            bottomNav.selectedItemId = bottomNav.menu.getItem(index).itemId
        }
        navModel.hideBottomBarRelay.distinctUntilChanged().lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { hide ->
            bottomNav.visibility = if (hide) View.GONE else View.VISIBLE
        }
        navModel.lightStatusBarSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { lightStatusBar = it }

        navModel.messageSnackbarSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY, MainActivityOnCreate12(this))

        // Hand-offs of the web wallet; an unauthorised one is handled once until it is reset with
        // EMPTY_HANDOFF.
        navModel.eventSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { handleHandoff(it) }
        navModel.unauthorisedEventSubject
            .distinctUntilChanged()
            .filter { it != EMPTY_HANDOFF }
            .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { handleHandoff(it) }

        // Two-factor verification asked for by an MFA check anywhere in the app.
        mfaModel.mfaHandlerSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { (product, handler) ->
            navModel.dialogFragmentSubject.onNext(TwoFactorDialogFragment.newInstance(product, handler))
        }

        // The splash covers the tabs while the PIN is asked for.
        pincodeSubject.distinctUntilChanged().lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { status ->
            landingPlaceholder.visibility = if (status == PincodeStatus.REQUIRED) View.VISIBLE else View.GONE
        }
    }

    // endregion

    // region Wallet web views

    /**
     * Tag of the wallet web fragment of [productType], which is also the key of its
     * WalletViewModel.
     */
    fun getFragmentTag(productType: ProductType): String = when (productType) {
        ProductType.ZIP_PAY -> ZipPayWalletWebFragment::class.java.name
        ProductType.ZIP_MONEY -> ZipMoneyWalletWebFragment::class.java.name
        else -> throw UnsupportedAccountTypeException()
    }

    fun createZipWebViews(productTypes: Collection<ProductType>): Observable<Collection<ProductType>> =
        Observable.defer(CreateZipWebViewsCallable(this, productTypes))

    /**
     * Adds a hidden wallet web fragment for each of [activeProductTypes] that has none. When the
     * web views are due to be recreated, the existing ones are removed first.
     */
    fun doWebViewTransactionImmediate(activeProductTypes: Collection<ProductType>) {
        val recreate = shouldRecreateWebView
        if (recreate) hideWebViewIfNeeded()
        val fragmentManager = supportFragmentManager
        fragmentManager.beginTransaction().apply {
            if (recreate) {
                ProductType.supportedValues().forEach { product ->
                    fragmentManager.findFragmentByTag(getFragmentTag(product))?.let { remove(it) }
                }
            }
            activeProductTypes.forEach { product ->
                val tag = getFragmentTag(product)
                if (recreate || fragmentManager.findFragmentByTag(tag) == null) {
                    val fragment = when (product) {
                        ProductType.ZIP_PAY -> ZipPayWalletWebFragment()
                        else -> ZipMoneyWalletWebFragment()
                    }
                    add(R.id.mainActivityInnerContainer, fragment, tag)
                    hide(fragment)
                }
            }
        }.commitNowAllowingStateLoss()
        shouldRecreateWebView = false
    }

    /**
     * Shows the wallet web view of [productType] over the tabs; back (or [hideWebViewIfNeeded])
     * hides it again.
     */
    private fun showProductWebView(productType: ProductType) {
        val fragment = supportFragmentManager.findFragmentByTag(getFragmentTag(productType))
        if (fragment == null) {
            // Still being created (the cookies are cleared first): shown once it is there.
            if (webViewTransactionInProgress) {
                transactionCompleteRelay.filter { productType in it }.take(1)
                    .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { showProductWebView(productType) }
            }
            return
        }
        if (!fragment.isHidden || supportFragmentManager.isStateSaved) return
        hideWebViewIfNeeded()
        navModel.hideBottomBarRelay.accept(true)
        supportFragmentManager.beginTransaction().apply {
            visibleTopLevelFragment()?.let { hide(it) }
            show(fragment)
            addToBackStack(WEB_VIEW_BACK_STACK_TAG)
        }.commit()
    }

    /**
     * Closes the shown wallet web view, with everything pushed above it.
     */
    fun hideWebViewIfNeeded() {
        supportFragmentManager.run {
            if (isStateSaved) return
            val hasWebView = (0 until backStackEntryCount).any { getBackStackEntryAt(it).name == WEB_VIEW_BACK_STACK_TAG }
            if (hasWebView) popBackStackImmediate(WEB_VIEW_BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    private fun subscribeWalletWebViews() {
        val createWalletWebviews = MainActivityOnCreate20(navModel.createWalletWebviewSubject)
        // Web views up front for the visible products that need one (none when lazy loading).
        Observable.combineLatest(
            staticRepository.preferences
                .map(SupportedProductTypesMapper<RemotePreferences, List<ProductType>>())
                .withoutErrors(),
            walletRepository.visibleAccountProductTypes.withoutErrors(),
            MainActivityOnCreate16
        )
            .map { it.toList() }
            .filter { it.isNotEmpty() }
            .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { createWalletWebviews(it) }

        navModel.createWalletWebviewSubject
            .filter { productTypes ->
                shouldRecreateWebView ||
                        productTypes.any { supportFragmentManager.findFragmentByTag(getFragmentTag(it)) == null }
            }
            .concatMap { createZipWebViews(it) }
            .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) {}

        navModel.showProductWebViewFragmentSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { showProductWebView(it) }

        // A wallet page asked for: its nav items (web-properties) are read once per request.
        navModel.productWebViewNavigationSubject
            .concatMap { params -> staticRepository.webViewNavItems.withoutErrors().take(1).map { params to it } }
            .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY, MainActivityOnCreateWithLambda2(navModel, this))
    }

    // endregion

    // region Deep links

    private fun takeDeepLink(intent: Intent?) {
        intent?.data?.let { uri ->
            isLaunchingDeepLink = true
            deepLinkUriSubject.onNext(uri)
        }
    }

    private fun subscribeDeepLinks() {
        navModel.deepLinkHandlingSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { deepLinkUriSubject.onNext(it) }

        // Handled only once the PIN has passed.
        // The same link can arrive twice (in the session subject and in the intent).
        deepLinkUriSubject
            .distinctUntilChanged()
            .filter { it != Uri.EMPTY }
            .delay { pincodeSubject.filter(PincodePassedPredicate) }
            .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { handleDeepLinkUri(it) }

        // Gift card links: the SDK signs in with the app's client and checks out the card.
        navModel.deepLinkRoutingSubject
            .filter { it.route == Route.GIFTCARD }
            .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { routeMessage ->
                val uri = routeMessage.uri
                navModel.loadingIndicatorSubject.onNext(LoadingIndicatorMessage())
                pincodeSubject
                    .filter(PincodePassedPredicate)
                    .take(1)
                    .switchMap(CustomerBroadcastMapper(this))
                    .take(1)
                    .switchMap(ClientSdkLoginMapper(this))
                    .doOnNext(ClearDeeplinkStateConsumer(this))
                    .apiSubscribe(
                        Lifecycle.Event.ON_DESTROY,
                        GiftcardSdkAuthInvoker(this, uri.toGiftcardCheckoutRequest(), uri),
                        GiftcardSdkAuthErrorHandler(this, uri)
                    )
            }
    }

    // endregion

    private fun subscribeAppEvents() {
        navModel.customerFeatures.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) {}
        navModel.getFeatureEnablingEvents().lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) {}

        // The app update prompt: always when forced, otherwise at most every few days.
        staticRepository.preferences.withoutErrors().take(1).lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { preferences ->
            if (preferences.forceUpdate || (preferences.updateNotificationEnabled && isOverLastAppUpdateCheckTimeout())) {
                AppPreferences.lastUpdateCheckTimestamp = System.currentTimeMillis()
                appUpdateUtils.setup(this, preferences.forceUpdate)
                appUpdateUtils.start()
            }
        }

        // The notification switches follow the customer's Braze subscription groups.
        customerRepository.broadcast.withoutErrors().take(1)
            .flatMap { customer -> brazeApi.getUserSubscriptionStatus(customer.id) }
            .withoutErrors()
            .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { statuses ->
                UserPreferences.preferences.edit {
                    statuses.forEach { (group, subscribed) -> putBoolean(group.prefKey, subscribed) }
                }
            }

        inAppMessageActionSubject.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { action ->
            when (action) {
                InAppMessageButtonAction.RATE_IN_PLAY_STORE -> rateUsInPlayStore()
                InAppMessageButtonAction.SEND_EMAIL -> sendNotLikeUsEmail()
                else -> Unit
            }
        }
    }
}

/**
 * The Injection functions give null when nothing is registered; the screen cannot work without
 * them.
 */
private fun <T : Any> requireInjected(injection: () -> T?): T =
    injection() ?: throw IllegalStateException("Missing Koin definition for MainActivity")

@Suppress("UNCHECKED_CAST")
private fun <T> Any.unchecked(): T = this as T
