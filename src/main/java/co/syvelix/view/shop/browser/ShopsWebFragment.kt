/*
 * Runs an in-app shopping browser: a web view with a search bar, a child-fragment search page, a
 * deals bottom sheet and a bottom pay button, all wired to several view models through Rx
 * subjects. Web view callbacks such as page start and finish, URL overrides, SSL errors and load
 * errors push error state into webviewErrorTypeSubject and the current URL into ShopsWebViewModel.
 * That state then drives the search bar hint, tooltips and merchant lookups. For each new host,
 * checkVCNEligibility asks MerchantsApi about the merchant and uses the answer to set pay button
 * visibility, bundled-order warnings, outage dialogs, deals and whether Fillr autofill is on.
 * Fillr is obtained in onViewCreated and has to exist before fillrEnabled, onResume, onPause or
 * any web view callback touches it.
 */
package co.syvelix.view.shop.browser

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.appcompat.content.res.AppCompatResources
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.pojo.common.LoadingIndicatorMessage
import co.syvelix.data.model.pojo.vcn.MerchantResponse
import co.syvelix.data.model.pojo.vcn.MerchantResponseFacets
import co.syvelix.data.model.pojo.vcn.VCNErrorMessageContent
import co.syvelix.data.model.pojo.vcn.VCNErrorType
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.VirtualCard
import co.syvelix.data.model.service.getData
import co.syvelix.data.model.webview.WebViewRequest
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.data.service.MerchantsApi
import org.jetbrains.anko.dip
import co.syvelix.util.EventType
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.MarketingEvent
import co.syvelix.util.copyToClipboard
import co.syvelix.util.customToast
import co.syvelix.util.domainName
import co.syvelix.util.hideShrinkAnim
import co.syvelix.util.isConnectableUrl
import co.syvelix.util.isNetworkDisconnected
import co.syvelix.util.isZipHost
import co.syvelix.util.logEvent
import co.syvelix.util.logMarketingEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.popIn
import co.syvelix.util.readableFormat
import co.syvelix.util.removeAllAnimations
import co.syvelix.util.setIconResource
import co.syvelix.util.setupTransitions
import co.syvelix.util.showGrowAnim
import co.syvelix.util.fadeAnim
import co.syvelix.util.throttle
import co.syvelix.util.throttleClicks
import co.syvelix.util.toConnectableUrl
import co.syvelix.util.urlEncoded
import co.syvelix.util.vibrate
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.common.ViewState
import co.syvelix.view.shop.ShopViewModel
import co.syvelix.view.shop.shopFaqUrl
import co.syvelix.view.shop.browser.prompt.ShopsErrorDialogFragment
import co.syvelix.view.shop.browser.prompt.ShopsMerchantDialogFragment
import co.syvelix.view.shop.browser.prompt.ShopsOutageErrorDialogFragment
import co.syvelix.view.shop.deals.DealsCardModel
import co.syvelix.view.shop.deals.DealsItemAdapter
import co.syvelix.view.shop.search.SearchPageBeforeTypingFragment
import co.syvelix.view.shop.search.SearchPageViewModel
import co.syvelix.view.shop.search.SearchPageWhileTypingFragment
import co.syvelix.view.shop.vcn.ShopVirtualCardViewModel
import co.syvelix.view.shop.vcn.hasValueAndNotEmpty
import co.syvelix.view.webview.custom.NativeWebViewModel
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import co.syvelix.view.webview.custom.ZipNavigationBarWebFragment

import com.quatalor.browsersdk.Fillr
import com.quatalor.browsersdk.model.FillrCartInformationExtraction
import com.quatalor.browsersdk.model.FillrMapping
import com.quatalor.browsersdk.model.FillrWebView
import com.quatalor.home.SearchResultFragment
import com.google.android.material.button.MaterialButton
import com.jakewharton.rxbinding3.recyclerview.dataChanges
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.editorActions

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.leftPadding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Gets its views and view-building code from ShopsWebFragmentUIImpl through interface delegation.
 * It implements the two Fillr listener interfaces, so form detection and cart extraction callbacks
 * arrive directly in this fragment.
 */
@SuppressLint("CheckResult", "WrongViewCast")
class ShopsWebFragment :
        ZipNavigationBarWebFragment<ShopsWebFragment>(),
        ShopsWebFragmentUI by ShopsWebFragmentUIImpl(),
        Fillr.FillrProfileDataListener,
        FillrCartInformationExtraction.FillrCartInformationExtractionListener {
    // region private delegates

    private val merchantApi: MerchantsApi by inject()

    /**
     * Holds the generated card subjects. The text watcher, the bottom button and the Fillr data
     * all read them, and clearAll is called in onDestroy.
     */
    internal val virtualCardViewModel: ShopVirtualCardViewModel by viewModel()

    /**
     * Central browser state: loadingUrl, merchant flags, tooltip-shown flags, and the subjects
     * that the subscriptions below listen to.
     */
    internal val shopsWebViewModel: ShopsWebViewModel by viewModel()

    /**
     * Scoped to the parent fragment, so the outage flags and setupShopsSearchBubbleSubject are
     * shared with the parent and outlive this fragment's view.
     */
    private val shopViewModel: ShopViewModel by viewModel(
            from = { requireParentFragment() }
    )

    /**
     * Holds the SearchState that the text watcher and handleSearchPageStates read to decide which
     * search fragment to show.
     */
    private val searchViewModel: SearchPageViewModel by viewModel()

    /**
     * Activity-scoped, so other screens can emit navigateBackSubject to move this web view back in
     * its history.
     */
    private val nativeWebViewModel: NativeWebViewModel by sharedViewModel()

    // endregion

    // region MainActivity Communication

    override val isLightStatusBar: Boolean = true

    // hide navbar when on shopping browser
    override val shouldHideBottomBar: Boolean = true

    /**
     * Turns on page view tracking, which the base class reports through logPageView.
     */
    override val shouldTrackPageViews: Boolean = true

    /**
     * Uses the last started URL as the section, or the initial request URL if no page has started
     * loading yet.
     */
    override fun logPageView() {
        logEvent(
                eventType = EventType.PAGE_VIEW,
                page = trackingPageName,
                section = shopsWebViewModel.loadingUrl.value ?: webViewRequest.url
        )
    }

    // endregion

    // region abstract properties
    private lateinit var warningAnimJob: CompletableJob

    /**
     * Starts out already disposed, so the dispose calls in checkVCNEligibility do nothing before
     * the first lookup. It is replaced on each merchant lookup, so only the response for the
     * latest host is handled.
     */
    private var storeApiDisposable: Disposable = Disposables.disposed()

    /**
     * Assigned in setupFillrWebView, which onViewCreated calls. Reading it earlier, through
     * fillrEnabled or a lifecycle or web view callback, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fillr: Fillr

    /**
     * Kept so that onStart can detach the previous watcher before attaching a new one. Without
     * this, every restart would add another watcher and each text change would be handled several
     * times.
     */
    private var searchTextWatcher: TextWatcher? = null

    /**
     * Stored in the fragment arguments by the delegate and set by getInstance, so the initial
     * request survives fragment recreation.
     */
    private var webViewRequest: WebViewRequest by FragmentArgumentDelegate()

    override val webviewContainer: CoordinatorLayout?
        get() = view?.findViewById(R.id.webViewContainer)

    override val trackingPageName: String = "shop_anywhere_browser"

    /**
     * The setter combines the requested value with the current mode. For example, setting true
     * while the mode is OFF still leaves Fillr disabled. Cart extraction and its listener are
     * switched on and off together with Fillr.
     */
    private var fillrEnabled: Boolean
        get() = fillr.isEnabled
        set(value) {
            fillr.isEnabled = value && currentFillrMode != FillrMode.OFF
            if (fillr.isEnabled) {
                fillr.setCartInformationExtractionEnabled(true)
                fillr.setCartInformationExtractionListener(this)
            } else {
                fillr.setCartInformationExtractionEnabled(false)
                fillr.setCartInformationExtractionListener(null)
            }
        }

    /**
     * The tag given to whichever search page fragment sits in searchPageFL. isSearchPageShowing
     * looks up a fragment by this tag.
     */
    private val searchPageTag: String = SearchResultFragment::class.java.simpleName

    /**
     * The back stack name shared by every search page transaction, so dismissSearchPage can pop
     * all of them in one inclusive pop.
     */
    private val searchShowingPageTag: String = "searchPageTag"

    /**
     * Built on first use, when the bottom button starts account verification, so the provider only
     * sees a fully attached fragment.
     */
    private val mfaVerificationHandler by lazy {
        MfaHandlerProvider(this).invoke()
    }

    // Keeps the search page and the search bar in sync with the search page being shown or hidden
    private val fragmentStackChangeListener by lazy {
        // Lazy so the same instance is added in onViewCreated and removed in onDestroyView. A
        // freshly built instance could not be removed.
        BackStackChangedListenerProvider(this).invoke()
    }

    // endregion

    private fun isSearchPageShowing() =
            childFragmentManager.findFragmentByTag(searchPageTag) != null

    // region Life-cycle overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        // Calls super first so the fragment is fully created before its own state is set up.
        super.onCreate(savedInstanceState)
        // Parent job for the warning fade coroutines, cancelled in onDestroy. As a SupervisorJob,
        // one failed child does not cancel the job for later warnings.
        warningAnimJob = SupervisorJob()
    }

    /**
     * The layout is built by the delegated UI's createView through an Anko context, not inflated
     * from XML.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ) = createView(AnkoContext.create(requireContext(), this))

    /**
     * Back presses are handled in priority order: close the search page, then collapse the
     * full-screen deals sheet, then go back in web history, and only then leave the browser.
     */
    override fun onBackPressed() {
        when {
            isSearchPageShowing() -> {
                cancelSearchPage()
            }
            dealsFullScreenModalView.visibility == View.VISIBLE -> {
                collapseBottomSheet()
            }
            // safeGetWebView is checked first so webView is not read before the web view exists.
            safeGetWebView() != null && webView.canGoBack() -> {
                webView.goBack()
            }
            else -> {
                navigateBack()
            }
        }
    }

    /**
     * If nothing has loaded yet, or the page behind the search is the search home, there is no
     * merchant page to go back to. In that case the keyboard is hidden and the browser is left;
     * otherwise only the search page is closed.
     */
    private fun cancelSearchPage() {
        val loadingUrl = shopsWebViewModel.loadingUrl.value
        if (loadingUrl == null || isGoogleHomeURL(loadingUrl)) {
            view?.apply {
                context.inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            }
            // Leaves the browser entirely, because dismissing the search page would only reveal
            // the search home.
            navigateBack()
        } else {
            dismissSearchPage()
        }
    }

    /**
     * Calls super first and then releases this fragment's own resources.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stops any warning fade still running or waiting on its 5-second delay.
        warningAnimJob.cancel()
        // Drops the cached card state so it does not carry over to the next time the browser
        // opens.
        virtualCardViewModel.clearAll()
    }

    /**
     * With a wide viewport and overview mode, pages that use a desktop layout are zoomed out to
     * fit the screen width.
     */
    override fun customizeWebView() {
        with(webView.settings) {
            useWideViewPort = true
            loadWithOverviewMode = true
        }
    }

    override fun updateWebViewContainerSpacing(insets: WindowInsetsCompat) {
        super.updateWebViewContainerSpacing(insets)
        // The collapsed deals sheet peeks by the nav bar height plus the bottom system inset. For
        // example, 56 px plus a 48 px inset gives a peek height of 104 px, which keeps the sheet
        // above the gesture area.
        updateBottomSheetBehavior { it.peekHeight = bottomNavBarHeight + insets.systemWindowInsetBottom }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Added here and removed in onDestroyView, so the listener lives exactly as long as the
        // view.
        childFragmentManager.addOnBackStackChangedListener(fragmentStackChangeListener)

        // May open the search page right away when the initial request is SEARCH_URL, before the
        // focus subscription below exists.
        initUI()

        // Fillr has to be set up before the subscriptions below call fillr.triggerFill.
        setupFillrWebView()
        // Starts with the pay style; the card subscription below switches it once a card exists.
        setupBottomActionButtonUI()
        // distinctUntilChanged ignores repeated focus events. Losing focus, or gaining it while
        // the search page is already open, does nothing.
        lifecycleSubscribe(searchET.focusChanges().distinctUntilChanged()) { hasFocus ->
            if (hasFocus.not() || isSearchPageShowing()) return@lifecycleSubscribe

            // Tapping into the search field opens the search page.
            showSearchPage()
        }

        // Only the keyboard's search action counts. The field's text at that moment is logged and
        // then pushed to searchContentSubject.
        lifecycleSubscribe(
                searchET.editorActions { it == EditorInfo.IME_ACTION_SEARCH }
                        .map { _ -> searchET.text.toString() }
        ) { text ->
            logEvent(
                    page = "shop_search",
                    section = "Search",
                    label = text
            )

            // Records a marketing search event alongside the analytics log.
            logMarketingEvent(MarketingEvent.SEARCH)
            // Hands the search text to the view model, which turns it into a search.
            shopsWebViewModel.searchContentSubject.onNext(text)
        }

        // Any card other than VirtualCard.EMPTY switches the button to its view-card style, and
        // the card data is passed on to the Fillr mapping.
        lifecycleSubscribe(virtualCardViewModel.singleCardSubject) { card ->
            setupBottomActionButtonUI(card != VirtualCard.EMPTY)
            // Keeps the autofill data in step with the current card.
            shopsWebViewModel.updateFillrData(card)
        }

        // Fills the current page's form. This fires after a card is generated, through
        // cardSuccessfullyGeneratedSubject below.
        lifecycleSubscribe(shopsWebViewModel.triggerFillrSubject) { fillr.triggerFill(webView) }

        // loadingUrl is set to SEARCH_URL before the page opens. Because SEARCH_URL equals the
        // search home URL, showSearchPage then leaves the cleared text alone instead of prefilling
        // a merchant URL.
        lifecycleSubscribe(shopsWebViewModel.backToSearchSubject) {
            // Sets the URL first so state that depends on loadingUrl already sees the search home.
            shopsWebViewModel.loadingUrl.onNext(SEARCH_URL)
            // Loads the search home in the web view.
            webView.loadUrl(SEARCH_URL)
            // Clears the search field.
            searchET.setText(null)
            // Opens the search page unless it is already open.
            showSearchWithoutKeyboard()
        }

        // The bundled-order tooltip message becomes the warning text, shown later by showWarning.
        lifecycleSubscribe(shopsWebViewModel.shopsErrorMessages) { vcnError ->
            warningTV.setText(vcnError.toolTipMessages.bundledOrder)
        }

        // Each time the search page opens, the bundled-order warning fades out and any hint is
        // hidden.
        lifecycleSubscribe(shopsWebViewModel.searchPageDidSetSubject) {
            // Fades the warning out.
            dismissWarning()
            // Hides any hint on screen.
            shopsWebViewModel.hideHintSubject.onNext(Unit)
        }

        // A newly generated card immediately triggers autofill on the current page.
        lifecycleSubscribe(virtualCardViewModel.cardSuccessfullyGeneratedSubject) {
            // Sends the event that the triggerFillrSubject subscription above answers with an
            // autofill.
            shopsWebViewModel.triggerFillrSubject.onNext(true)
        }
    }

    /**
     * Opens the search page only if it is not already open, which avoids pushing duplicate search
     * entries onto the back stack.
     */
    private fun showSearchWithoutKeyboard() {
        if (isSearchPageShowing().not()) {
            showSearchPage()
        }
    }

    /**
     * Before the view goes, the last loaded URL is handed to the parent's shopViewModel so it can
     * show a search bubble. The search home URL is skipped.
     */
    override fun onDestroyView() {
        // Removes the listener added in onViewCreated.
        childFragmentManager.removeOnBackStackChangedListener(fragmentStackChangeListener)
        // Reads the last loaded URL, if any.
        shopsWebViewModel.loadingUrl.value?.let {
            // The search home URL becomes null so it is not passed on.
            val url = if (isGoogleHomeURL(it)) null else it
            // Only a real merchant URL reaches the parent.
            url?.run { shopViewModel.setupShopsSearchBubbleSubject.onNext(this) }
        }
        // super is called last, after the view-dependent work above.
        super.onDestroyView()
    }

    /**
     * These subscriptions are recreated on every start, so their handlers are rebound after each
     * stop and start cycle.
     */
    @SuppressLint("CheckResult")
    override fun onStart() {
        // Calls super first so the base start logic runs before these subscriptions are made.
        super.onStart()
        // Customer info changes feed the same autofill mapping as card changes.
        lifecycleSubscribe(
                virtualCardViewModel.customerInfoObservable,
                shopsWebViewModel::updateFillrData
        )

        // Throttled with a 1000 ms window, so a burst of hints pops in at most once in that
        // window.
        lifecycleSubscribe(shopsWebViewModel.hintSubject.throttle(1000L)) { hint ->
            hintTV.text = hint
            // Pops the hint in with its animation.
            hintTV.popIn()
        }

        // Hides the hint and stops its animations. This fires on search page open, on host change
        // and elsewhere.
        lifecycleSubscribe(shopsWebViewModel.hideHintSubject.throttle()) {
            // INVISIBLE rather than GONE, so hiding the hint does not change the layout.
            hintTV.visibility = View.INVISIBLE
            // Stops any hint animation still running.
            hintTV.removeAllAnimations()
        }

        // While the search page is open the hint shows the search prompt, so domain updates are
        // ignored until it closes.
        lifecycleSubscribe(
                shopsWebViewModel.baseDomainUrl
                        .filter { isSearchPageShowing().not() }
        ) { baseDomainUrl -> searchET.hint = baseDomainUrl }

        // The cancel button behaves like back on the search page.
        lifecycleSubscribe(cancelButton.throttleClicks()) { cancelSearchPage() }

        // Detaches the watcher from the previous start, if there was one.
        searchTextWatcher?.let { searchET.removeTextChangedListener(it) }
        val watcher =
                object : TextWatcher {
                    override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, b: Int, c: Int) {}

                    // Each text change is published. While a search is active, blank text switches
                    // to the before-typing page and any other text switches to the while-typing
                    // page. In the NOT_SEARCHING state no fragment is swapped.
                    override fun afterTextChanged(s: Editable?) {
                        // A null Editable is ignored.
                        s?.let {
                            // Every text change goes to the view model, whatever the search state.
                            shopsWebViewModel.searchTextChanged.onNext(it.toString())
                            // In NOT_SEARCHING, text set in code does not open or swap a search
                            // fragment.
                            if (searchViewModel.state != SearchState.NOT_SEARCHING) {
                                // For example, typing "a" into an empty field while in
                                // BEFORE_TYPING gives SEARCHING; deleting it gives BEFORE_TYPING
                                // again.
                                val searchState =
                                        if (it.isBlank()) SearchState.BEFORE_TYPING
                                        else SearchState.SEARCHING
                                // Does nothing if the state is already the same, so only real
                                // transitions replace the fragment.
                                handleSearchPageStates(searchState)
                            }
                        }
                    }
                }
        // Remembered so the next onStart can detach it.
        searchTextWatcher = watcher
        // Attaches the new watcher.
        searchET.addTextChangedListener(watcher)

        // Back requests from the shared view model only move the web history and never leave the
        // browser.
        lifecycleSubscribe(nativeWebViewModel.navigateBackSubject) {
            // Only goes back when the web view has history to go back to.
            if (webView.canGoBack()) {
                // Goes back one page in the web view.
                webView.goBack()
            }
        }

        // Leaves the browser whatever the web history holds, unlike the system back press.
        lifecycleSubscribe(navigationBackButton.throttleClicks()) { navigateBack() }

        // Reloads the current page.
        lifecycleSubscribe(refreshClicks.throttle()) {
            // Reloads without changing the URL.
            webView.reload()
        }

        // Zip merchants get a dedicated dialog. Every other merchant shows a loading indicator and
        // starts account verification, which the lazily built handler carries through.
        lifecycleSubscribe(bottomActionBtn.throttleClicks()) {
            when {
                // for Zip Merchant, show the custom dialog
                shopsWebViewModel.isZipMerchant -> showShopsMerchantDialog()
                else -> {
                    // Shows a loading indicator before verification starts.
                    nav.loadingIndicatorSubject.onNext(LoadingIndicatorMessage())
                    // Starts account verification using the lazily built handler.
                    mfa.verifyAnyAccount(mfaVerificationHandler)
                }
            }
        }

        // Opens the FAQ page as a child screen through parentChildNav, tagged with this browser's
        // tracking page name.
        lifecycleSubscribe(helpBtn.trackedClicks(label = "Help")) {
            parentChildNav.fragmentSubject.onNext(
                    ZipBasicNativeWebFragment.getInstance(
                            url = shopFaqUrl,
                            trackingLabel = "shop_anywhere_FAQ",
                            trackingPageName = trackingPageName
                    )
            )
        }

        // Tapping the hint hides it with GONE.
        lifecycleSubscribe(hintTV.clicks()) { hintTV.visibility = View.GONE }

        // Throttled at 200 ms so a double tap moves back only one page.
        lifecycleSubscribe(historyBackBtn.throttleClicks(200L)) {
            // Only goes back when there is history.
            if (webView.canGoBack()) {
                // Goes back one page.
                webView.goBack()
            }
        }

        // Throttled at 200 ms, like the back button.
        lifecycleSubscribe(historyForwardBtn.throttleClicks(200L)) {
            // Only goes forward when forward history exists.
            if (webView.canGoForward()) {
                // Goes forward one page.
                webView.goForward()
            }
        }

        // Repeated states are collapsed so each bottom sheet state change that passes
        // BottomSheetStatePredicate logs one swipe event.
        lifecycleSubscribe(
                bottomBarContainer.stateChangeEvent()
                        .distinctUntilChanged()
                        .filter(BottomSheetStatePredicate)
        ) {
            // Logs the swipe under the deals section, with the merchant URL as the label.
            logEvent(
                    action = "swipe",
                    section = "deals",
                    label = shopsWebViewModel.merchantUrl
            )
        }

        // The search page is closed before the chosen URL loads, so the result page is not left
        // hidden behind it.
        lifecycleSubscribe(shopsWebViewModel.searchURLSubject.throttle()) { url ->
            dismissSearchPage()
            // Loads the chosen URL.
            webView.loadUrl(url)
        }

        // A copied deal code goes onto the clipboard, and the phone vibrates, shows a toast and
        // logs the code with the merchant URL.
        lifecycleSubscribe(shopsWebViewModel.copiedEvent) { code ->
            val context = requireContext()
            // Copies the code under the deals clipboard label.
            context.copyToClipboard(context.getString(R.string.deals_code_clipboard_label), code)
            // Vibrates as feedback for the copy.
            context.vibrate()
            // Shows the code-copied toast.
            customToast(R.string.deals_code_copied)
            // Logs the copied code with the merchant URL as the label.
            logEvent(
                    section = code,
                    label = shopsWebViewModel.merchantUrl
            )
        }

        // switchMap with take(1) pairs each warning tap with the current error messages. Any
        // dialog already on top is dismissed, so only one dialog shows at a time.
        lifecycleSubscribe(
                warningTV.throttleClicks()
                        .switchMap { shopsWebViewModel.shopsErrorMessages.take(1) }
        ) { model ->
            logToolTip("click", VCNErrorType.BUNDLED_ORDER)
            // Fades the warning out before the dialog opens.
            dismissWarning()
            // The domain falls back to an empty string when no load domain is known.
            val dialog = ShopsErrorDialogFragment.newInstance(
                    model.bundledOrder,
                    shopsWebViewModel.getLoadUrlDomain() ?: ""
            )
            (activity as? AbstractActivity)?.topDialogFragment?.dismiss()
            // Shows the bundled-order error dialog.
            dialog.show(childFragmentManager, null)
        }
    }

    /**
     * The initial URL is resolved on the IO scheduler. SEARCH_URL loads as it is, input that
     * isConnectableUrl accepts goes through toConnectableUrl, and anything else becomes a query.
     * For example, "red shoes" is URL-encoded into the google_search_url format.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Calls super first so the activity is ready before loading starts.
        super.onActivityCreated(savedInstanceState)
        // Detects whether it is a URL or search item and makes a search if required.
        lifecycleSubscribe(
                Observable.just(webViewRequest.url)
                        .observeOn(Schedulers.io())
                        .map {
                            // Starts from the raw request text.
                            var urlToLoad = it
                            // SEARCH_URL is left exactly as it is.
                            if (it != SEARCH_URL) {
                                // Convert search into search with google link.
                                urlToLoad =
                                        if (it.isConnectableUrl()) {
                                            // Input that looks like a URL is turned into a
                                            // loadable one.
                                            it.toConnectableUrl()
                                        } else {
                                            // Any other text becomes a URL-encoded search query.
                                            getString(R.string.google_search_url, it.urlEncoded)
                                        }
                            }
                            // Returns the URL that will load.
                            urlToLoad
                        },
                webView::loadUrl
        )
    }

    // endregion

    // region private methods
    private fun showSearchPage() {
        // Emitted first so the warning fades and any hint hides as the page opens.
        shopsWebViewModel.searchPageDidSetSubject.onNext(Unit)
        // The field is prefilled with the current URL, except on the search home. An asset URL,
        // such as the local SSL error page, gives an empty field instead.
        shopsWebViewModel.loadingUrl.value?.let { loadingUrl ->
            if (isGoogleHomeURL(loadingUrl).not()) {
                // An asset URL gives an empty field rather than a local file path.
                val text = if (URLUtil.isAssetUrl(loadingUrl)) "" else loadingUrl
                // Prefills the field with the chosen text.
                searchET.setText(text)
            }
        }

        // The keyboard is only requested if the field actually got focus.
        if (searchET.requestFocus()) {
            searchET.apply {
                // Shows the keyboard for the search field.
                context.inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        // Selecting all means the first keystroke replaces the prefilled URL.
        searchET.selectAll()

        // Set so it matches the fragment added below. The text watcher moves on from this state.
        searchViewModel.state = SearchState.BEFORE_TYPING

        // Uses the child fragment manager, so the search page lives inside this fragment.
        val fm = childFragmentManager
        // Starts the transaction that places the search page.
        val transaction = fm.beginTransaction()
        // The before-typing page matches the BEFORE_TYPING state set above.
        val fragment = SearchPageBeforeTypingFragment()
        // Applies the shared enter and exit transitions.
        transaction.setupTransitions(fragment)
        // Tagged so isSearchPageShowing finds it, and named on the back stack so dismissSearchPage
        // can pop it.
        transaction.replace(searchPageFL.id, fragment, searchPageTag)
        // Adds the entry under the shared name and commits.
        transaction
                .addToBackStack(searchShowingPageTag)
                .commit()

        // Always tracking showing search page by name search
        logEvent(
                eventType = EventType.PAGE_VIEW,
                page = "shop_anywhere_search",
                action = "view"
        )
    }

    /**
     * Returns early when the state does not change. NOT_SEARCHING is stored but returns before any
     * transaction. Each real switch adds another back stack entry under the same name, and
     * dismissSearchPage removes them all.
     */
    private fun handleSearchPageStates(nextState: SearchState) {
        // A repeated state changes nothing.
        if (nextState == searchViewModel.state) return
        // Stores the new state before swapping fragments.
        searchViewModel.state = nextState
        // Uses the child fragment manager.
        val fm = childFragmentManager
        // Starts the swap transaction.
        val transaction = fm.beginTransaction()
        // Picks the fragment that matches the new state.
        val fragment: Fragment =
                when (nextState) {
                    // Blank text shows the before-typing page.
                    SearchState.BEFORE_TYPING -> SearchPageBeforeTypingFragment()
                    // Typed text shows the while-typing page.
                    SearchState.SEARCHING -> SearchPageWhileTypingFragment()
                    else -> return
                }
        // Replaces the current search page under the same tag and back stack name.
        transaction
                .replace(searchPageFL.id, fragment, searchPageTag)
                .addToBackStack(searchShowingPageTag)
                .commit()
    }

    /**
     * false, the default, gives the pay style with the logo icon at the end. true gives the
     * view-card style with the icon at the start. isActivated switches the button's state-based
     * styling.
     */
    private fun setupBottomActionButtonUI(showVirtualCard: Boolean = false) {
        // The card style is used when a generated card exists.
        if (showVirtualCard) {
            // In the card style the icon sits at the start.
            bottomActionBtn.iconGravity = MaterialButton.ICON_GRAVITY_START
            // Uses the small card icon.
            bottomActionBtn.setIconResource(R.drawable.ic_mono_white_small)
            // Shows the view-card label.
            bottomActionBtn.setText(R.string.virtual_card_button_text_view_card)
            // isActivated switches the button's state-based styling on.
            bottomActionBtn.isActivated = true
        } else {
            // In the pay style the icon sits at the end.
            bottomActionBtn.iconGravity = MaterialButton.ICON_GRAVITY_END
            // Uses the logo icon.
            bottomActionBtn.setIconResource(R.drawable.ic_zip_logo_with_text)
            // Shows the pay-with label.
            bottomActionBtn.setText(R.string.virtual_card_button_text_pay_with)
            // Clears the activated state.
            bottomActionBtn.isActivated = false
        }
    }

    /**
     * The state is set to NOT_SEARCHING first, so later text changes in the field do not swap in
     * search fragments.
     */
    private fun dismissSearchPage() {
        searchViewModel.state = SearchState.NOT_SEARCHING

        // Does nothing to the back stack when no search page is open.
        if (isSearchPageShowing()) {
            // Hides the keyboard before closing.
            view?.apply {
                // Hides the keyboard using the view's window token.
                context.inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            }

            // An inclusive pop by name removes every search entry down to the first one. Because
            // it is immediate, isSearchPageShowing is already false on return.
            childFragmentManager.popBackStackImmediate(
                    searchShowingPageTag,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
    }

    /**
     * Opens the search page first when the initial request is the search home, so the bar styling
     * below matches it.
     */
    private fun initUI() {
        // Checks whether the browser opened on the search home.
        if (webViewRequest.url == SEARCH_URL) {
            // Opens the search page at once.
            showSearchPage()
        }
        // Styles the search bar to match whether the search page is open.
        setupSearchBarUI(isSearchPageShowing())

        // The adapter publishes copied codes into copiedEvent, which onStart handles.
        val adapter = DealsItemAdapter(shopsWebViewModel.copiedEvent)
        // On each data change, the bottom sheet is locked while there are no deals.
        lifecycleSubscribe(adapter.dataChanges()) { triggerBottomSheetLock(it.deals.isEmpty()) }
        // The adapter is set here; getDealsCardAdapter depends on it being set.
        dealsRecyclerView.adapter = adapter
    }

    /**
     * Tracking depends on the mode. PROXY_ON registers the web view with an extra argument, ON and
     * CONDITIONAL_ON register it plainly, and OFF leaves it untracked.
     */
    private fun setupFillrWebView() {
        // Gets the Fillr instance used by the rest of the fragment.
        fillr = Fillr.getInstance()
        // Still ends up false in OFF mode, because of the setter.
        fillrEnabled = true
        // Registers this fragment for profile data callbacks.
        fillr.profileDataListener(this)

        // Setup WebView for Fillr
        when (currentFillrMode) {
            // The proxy mode registers the web view with an extra argument.
            FillrMode.PROXY_ON -> {
                // Tracks the web view with the extra argument.
                fillr.trackWebView(webView, 1)
            }
            // These modes register the web view without extra arguments.
            FillrMode.ON, FillrMode.CONDITIONAL_ON -> {
                // Tracks the web view.
                fillr.trackWebView(webView)
            }
            else -> {}
        }
    }

    /**
     * While loading after an earlier error, the web view stays invisible and only becomes visible
     * again on CONTENT. Empty and error states hide the buttons and lock the deals sheet. Their
     * action button shows only for ERROR_STATE on a page that is not an asset URL.
     */
    override fun setupViewState(viewState: ViewState) {
        // Calls super first so the base state handling runs.
        super.setupViewState(viewState)
        // Adds browser-specific handling per state.
        when (viewState) {
            // Loading and content states set the web view's visibility.
            ViewState.LOADING, ViewState.CONTENT -> {
                webView.visibility =
                        when {
                            // A load that follows an error keeps the web view hidden.
                            shopsWebViewModel.hasPreviousWebviewError && viewState == ViewState.LOADING -> {
                                // Hidden while loading after an error.
                                View.INVISIBLE
                            }
                            else -> View.VISIBLE
                        }
            }
            // Empty and error states hide the bottom controls.
            ViewState.EMPTY_STATE, ViewState.ERROR_STATE -> {
                // Shrinks away the pay button.
                bottomActionBtn.hideShrinkAnim()
                // Shrinks away the help button.
                helpBtn.hideShrinkAnim()
                // Locks the deals sheet.
                triggerBottomSheetLock(true)
                // Moves focus to the fragment's view.
                view?.requestFocus()
                // Sets the visibility of the empty-state action button.
                with(emptyStateViewUI.actionButton) {
                    visibility =
                            when (viewState) {
                                // The action button appears only for an error state.
                                ViewState.ERROR_STATE -> {
                                    // An asset URL, such as the local SSL error page, gets no
                                    // action button.
                                    if (URLUtil.isAssetUrl(safeGetWebView()?.url)) View.GONE
                                    else View.VISIBLE
                                }
                                else -> View.GONE
                            }
                }
            }
            else -> {}
        }
    }

    /**
     * Each detected form is filled with the view model's mapping data. On a non-Zip merchant with
     * card fields, one hint per page is shown: with no card yet the tap-to-pay hint, with a card
     * the filled-card hint. resetToolTipState clears both flags on each page start.
     */
    override fun onFormDetected(webView: FillrWebView, formMapping: FillrMapping?) {
        // A null mapping is ignored.
        formMapping?.apply {
            // Loads the current profile data into the mapping.
            setProfileData(shopsWebViewModel.getMappingData())
            // Fills the detected form.
            fillr.performAutofillOnWebView(webView, formMapping)
            // Only card forms on non-Zip merchants get the hints.
            if (numberOfCreditCardFields > 0 && !shopsWebViewModel.isZipMerchant) {
                // Records that a card form was seen on this page.
                shopsWebViewModel.creditCardFormDetected = true
                // Chooses which hint applies.
                when {
                    // No card yet.
                    virtualCardViewModel.singleCardSubject.hasValueAndNotEmpty().not() -> {
                        // The tap-to-pay hint shows once per page.
                        if (!shopsWebViewModel.hasShownToolTipTapHere) {
                            // Asks for the tap-to-pay hint.
                            shopsWebViewModel.hintSubject.onNext(
                                    getString(R.string.tap_to_pay_hint)
                            )
                            // Marks the tap-to-pay hint as shown.
                            shopsWebViewModel.hasShownToolTipTapHere = true
                        }
                    }
                    // A card exists but the filled-card hint has not shown.
                    !shopsWebViewModel.hasShownToolTipDetailsFilledIn -> {
                        // Asks for the filled-card hint.
                        shopsWebViewModel.hintSubject.onNext(getString(R.string.filled_card_hint))
                        // Marks the filled-card hint as shown.
                        shopsWebViewModel.hasShownToolTipDetailsFilledIn = true
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Cart details extracted from the page are passed to the view model. A null value is ignored.
     */
    override fun onCartDetected(
            webView: Any?,
            cartInformation: FillrCartInformationExtraction.FillrCartInformation?
    ) {
        // Forwards the cart details.
        cartInformation?.let { cartInfo -> shopsWebViewModel.dumpFillrCartInfo(cartInfo) }
    }

    /**
     * Fillr follows the fragment lifecycle. On resume it is notified after super; on pause, before
     * super.
     */
    override fun onResume() {
        super.onResume()
        // Notifies Fillr after the fragment has resumed.
        fillr.onResume()
    }

    override fun onPause() {
        // Notifies Fillr before the fragment pauses.
        fillr.onPause()
        super.onPause()
    }

    /**
     * Fillr only hears about network pages. The base finish logic runs through
     * super.onFinishLoading, because this class's own override is empty, and local asset pages
     * skip it.
     */
    override fun onPageFinished(view: WebView, url: String) {
        // Calls super first.
        super.onPageFinished(view, url)
        // Only network pages go to Fillr.
        if (URLUtil.isNetworkUrl(url)) {
            // Tells Fillr the page finished.
            fillr.onPageFinished(view)
        }

        // Local asset pages skip the finish logic.
        if (URLUtil.isAssetUrl(url).not()) {
            // Runs the base finish logic.
            super.onFinishLoading()
            // Refreshes the history buttons.
            setupHistoryNavigationUI()
        }

        // Records the error state only for network pages.
        if (URLUtil.isNetworkUrl(url)) {
            // Anything other than SUCCESS at finish marks the page as errored, which affects
            // setupViewState on the next load.
            shopsWebViewModel.hasPreviousWebviewError = webviewErrorTypeSubject.value != IOResponse.SUCCESS
        }
    }

    /**
     * Both overloads log the current URL and then defer to handleUrlOverride, passing the current
     * page as the fallback. The String overload serves WebView versions that call the deprecated
     * callback.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Logs the current URL as the section.
        logEvent(
                section = shopsWebViewModel.loadingUrl.value
        )
        // Defers the decision to handleUrlOverride.
        return handleUrlOverride(request.url, view.url)
    }

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Logs the current URL as the section.
        logEvent(
                section = shopsWebViewModel.loadingUrl.value
        )
        // Parses the string and defers to the same handler.
        return handleUrlOverride(Uri.parse(url), view.url)
    }

    /**
     * A link counts as a deep link only if it uses either app scheme and the deep link host. Such
     * a link gets a zipAppFallbackUrl parameter set to the current page, goes to the deep link
     * handler, and returns true so the web view does not load it. For example, a matching link
     * tapped on page X becomes the same URI plus zipAppFallbackUrl=X. Every other URL returns
     * false and loads normally.
     */
    override fun handleUrlOverride(uri: Uri, fallbackUrl: String?): Boolean {
        if ((uri.scheme == getString(R.string.deep_link_app_scheme) ||
                        uri.scheme == getString(R.string.deep_link_app_scheme_secondary)) &&
                uri.host == getString(R.string.deep_link_host)
        ) {
            // Attaches the current page so the handler has somewhere to fall back to.
            val fallbackUrlUri =
                    uri.buildUpon()
                            .appendQueryParameter("zipAppFallbackUrl", fallbackUrl)
                            .build()
            // Shows a loading indicator while the deep link is handled.
            nav.loadingIndicatorSubject.onNext(LoadingIndicatorMessage())
            // Sends the deep link to the navigation handler.
            nav.deepLinkHandlingSubject.onNext(fallbackUrlUri)
            // true stops the web view from loading the link.
            return true
        }
        // false lets the web view load the URL as normal.
        return false
    }

    /**
     * The base finish logic runs from onPageFinished instead, and only for pages that are not
     * asset URLs.
     */
    override fun onFinishLoading() {
        // Intentionally left empty.
    }

    /**
     * Records SUCCESS, so an HTTP error response does not put the browser into its error state.
     */
    override fun onReceivedHttpError() {
        // Marks the response as SUCCESS.
        webviewErrorTypeSubject.onNext(IOResponse.SUCCESS)
    }

    /**
     * In PROXY_ON mode, when Fillr is enabled, Fillr gets the first chance to handle the error.
     * Otherwise the request is cancelled, the local SSL error page loads with the failing URL
     * encoded as its origin parameter, and the error is recorded. Both branches return true.
     */
    override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
    ): Boolean {
        // Both branches return true.
        return when {
            // Fillr only handles the error when enabled, in proxy mode, and when it accepts the
            // error.
            fillrEnabled &&
                    currentFillrMode == FillrMode.PROXY_ON &&
                    fillr.onReceivedSslError(view, handler, error) -> {
                // Fillr took care of the error.
                true
            }
            else -> {
                // Cancels the request that had the SSL error.
                handler.cancel()
                // Reads the failing URL.
                val url = error.url
                // Shows the local SSL error page, with the failing URL encoded as its origin.
                webView.loadUrl("file:///android_asset/ssl_error_page.html?origin=" + url.urlEncoded)
                // Records a connection error.
                webviewErrorTypeSubject.onNext(IOResponse.CONNECTION_ERROR)
                // Marks the browser as having had an error.
                shopsWebViewModel.hasPreviousWebviewError = true
                // Reports the error as handled.
                true
            }
        }
    }

    /**
     * Records the error so the next load keeps the web view hidden until its content is ready.
     */
    override fun onReceivedError(error: IOResponse) {
        // Calls super first.
        super.onReceivedError(error)
        // Marks the browser as having had an error.
        shopsWebViewModel.hasPreviousWebviewError = true
    }

    /**
     * Fillr may answer any request itself. When it returns null, the base implementation handles
     * the request.
     */
    override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
    ): WebResourceResponse? {
        // Fillr's response is used first.
        return fillr.shouldInterceptRequest(view, request)
                ?: super.shouldInterceptRequest(view, request)
    }

    /**
     * Each load starts with a clean error state. Network URLs also get their user agent set and
     * move into the loading state.
     */
    override fun onStartLoading(url: String?) {
        // Clears any earlier error.
        webviewErrorTypeSubject.onNext(IOResponse.SUCCESS)
        // Only network URLs get the next two steps.
        if (URLUtil.isNetworkUrl(url)) {
            // Sets the user agent for this URL.
            setupUserAgent(url)
            // Moves into the loading state.
            setupViewState(ViewState.LOADING)
        }
    }

    /**
     * The local SSL error page keeps CONNECTION_ERROR, and every other page resets to SUCCESS.
     * checkVCNEligibility must run before loadingUrl is updated, because it compares the new host
     * with the previous loadingUrl to detect a host change.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // Calls super first.
        super.onPageStarted(view, url, favicon)
        // Checks whether this is the local SSL error page.
        if (url.isSSLErrorAssetUrl()) {
            // The SSL error page keeps the connection error.
            webviewErrorTypeSubject.onNext(IOResponse.CONNECTION_ERROR)
        } else {
            // Any other page starts clean.
            webviewErrorTypeSubject.onNext(IOResponse.SUCCESS)
        }
        // Runs the merchant check while loadingUrl still holds the previous page.
        checkVCNEligibility(url, view)
        // Lets the hints show again on the new page.
        resetToolTipState()
        // Records the new page's URL.
        shopsWebViewModel.loadingUrl.onNext(url)
        // Clears the card-form flag for the new page.
        shopsWebViewModel.creditCardFormDetected = false
        // Refreshes the history buttons.
        setupHistoryNavigationUI()
    }

    /**
     * Comparing with true means a missing web view disables both buttons.
     */
    private fun setupHistoryNavigationUI() {
        // Forward is enabled only when forward history exists.
        historyForwardBtn.isEnabled = safeGetWebView()?.canGoForward() == true
        // Back is enabled only when back history exists.
        historyBackBtn.isEnabled = safeGetWebView()?.canGoBack() == true
        // Grows the help button back in.
        helpBtn.showGrowAnim()
    }

    /**
     * With the search page open, the bar gets 16 dp of left padding, the disabled hint colour and
     * the search prompt. Otherwise it gets no padding, the navy hint colour and the merchant URL
     * as its hint.
     */
    fun setupSearchBarUI(showingSearchPage: Boolean) {
        val hint: String
        // The search page styling comes first.
        if (showingSearchPage) {
            // Adds 16 dp of left padding.
            searchET.leftPadding = searchET.dip(16)
            // Uses the disabled hint colour.
            searchET.setHintTextColor(
                    AppCompatResources.getColorStateList(
                            searchET.context,
                            R.color.text_on_surface_emphasis_disabled
                    )
            )
            // Shows the search prompt as the hint.
            hint = searchET.context.getString(R.string.shop_search_hint)
        } else {
            // Removes the padding.
            searchET.leftPadding = 0
            // Uses the navy hint colour.
            searchET.setHintTextColor(
                    AppCompatResources.getColorStateList(searchET.context, R.color.zipNavy)
            )
            // Shows the merchant URL as the hint.
            hint = shopsWebViewModel.merchantUrl
        }
        // Applies the chosen hint.
        searchET.hint = hint
    }

    /**
     * Decides the merchant state for each page start and finishes with an async merchant lookup
     * whose result sets the button, deals, dialogs and Fillr.
     */
    private fun checkVCNEligibility(url: String, view: WebView) {
        // Non-network URLs, such as asset pages, cancel any pending lookup, hide the button and
        // clear the Zip merchant flag.
        if (URLUtil.isNetworkUrl(url).not()) {
            // Cancels any lookup still pending.
            storeApiDisposable.dispose()
            // Hides the pay button.
            hideBottomBarButton()
            // Clears the Zip merchant flag.
            shopsWebViewModel.isZipMerchant = false
            return
        }
        // The host of the new page.
        val host = url.domainName
        // The domain of the previous page, read before loadingUrl is updated.
        val loadingUrl = shopsWebViewModel.loadingUrl.value?.domainName
        // A change is also reported when the previous check ran offline. So after reconnecting, a
        // page on the same domain still gets a full reset and lookup.
        val isHostChanged =
                shopsWebViewModel.previouslyNetworkDisconnected || host != loadingUrl
        // Stores the current connectivity for the next call to use.
        if (isNetworkDisconnected()) {
            // Remembers that this check ran offline.
            shopsWebViewModel.previouslyNetworkDisconnected = true
        } else {
            // Remembers that this check ran online.
            shopsWebViewModel.previouslyNetworkDisconnected = false
        }
        // Checks the previous page's domain, read from loadingUrl: if it was already flagged for
        // bundled orders, its warning fades out.
        if (UserPreferences.vcnBundledAuthDomains.contains(loadingUrl)) {
            // Fades the warning out.
            dismissWarning()
        }
        // A new host clears the merchant flag, button, cached cards, hint and deals before the
        // lookup refills them.
        if (isHostChanged) {
            // Clears the Zip merchant flag.
            shopsWebViewModel.isZipMerchant = false
            // Hides the pay button.
            hideBottomBarButton()
            // clear the display & cache card values for new search
            virtualCardViewModel.multipleCardsSubject.onNext(emptyList())
            // Hides any hint.
            shopsWebViewModel.hideHintSubject.onNext(Unit)
            // Empties the deals list.
            clearDeals()
        }
        // Zip's own hosts get no lookup and no button, and Fillr is turned off.
        if (host.isZipHost()) {
            // Cancels any lookup still pending.
            storeApiDisposable.dispose()
            // Hides the pay button.
            hideBottomBarButton()
            // Turns Fillr off on these hosts.
            fillrEnabled = false
            return
        }

        // Disposes the previous lookup so a response for a page already left is dropped.
        storeApiDisposable.dispose()
        // One response per lookup, disposed at ON_DESTROY. On error the button shows and the
        // exception is logged as non-fatal. The Fillr setter still keeps Fillr off in OFF mode.
        storeApiDisposable =
                lifecycleSubscribe(
                        merchantApi
                                .getMerchant(host)
                                .take(1),
                        Lifecycle.Event.ON_DESTROY,
                        onNext = {
                            val isVCNOutage = shopViewModel.hasVCNOutage
                            val isZipMerchant = it.getData()?.isZipMerchant() ?: false
                            if (isHostChanged) {
                                // On a host change, an outage shows the outage dialog, except on
                                // search pages and Zip merchants. Otherwise the normal flow runs:
                                // bundled-order check, button visibility, deals and the Zip
                                // merchant flag.
                                if (isVCNOutage && !host.isAnyGoogleURL() && !isZipMerchant) {
                                    // Builds the outage dialog from the parent view model's title
                                    // and message.
                                    val dialog = ShopsOutageErrorDialogFragment
                                            .newInstance(
                                                    shopViewModel.vcnOutageErrorTitle,
                                                    shopViewModel.vcnOutageErrorMessage
                                            )
                                    (activity as? AbstractActivity)?.topDialogFragment?.dismiss()
                                    // Shows the outage dialog after dismissing any dialog on top.
                                    dialog.show(childFragmentManager, null)
                                } else {
                                    // Hides the button before the checks below decide its
                                    // visibility.
                                    hideBottomBarButton()
                                    // The merchant data, or null when there is none.
                                    val data = it.getData()
                                    // Checks bundled orders only when facets exist.
                                    data?.facets?.let { facets -> verifyDomain(facets, host) }
                                    // Decides whether the pay button shows.
                                    handlePayNowButtonVisibility(data?.facets, host)
                                    // Fills the deals sheet from the response.
                                    handleDeals(data, host)
                                    // Stores the Zip merchant flag.
                                    verifyZipMerchant(isZipMerchant)
                                }
                            }
                            if (isZipMerchant.not()) {
                                // Runs for every non-Zip response, including repeat visits to the
                                // same host.
                                fillr.processAffiliateForURL(url, view)
                            }
                            fillrEnabled = when (currentFillrMode) {
                                // ON and PROXY_ON always enable Fillr. CONDITIONAL_ON enables it
                                // only with no outage and a non-Zip merchant. OFF disables it.
                                FillrMode.ON -> true
                                // Enabled only with no outage on a non-Zip merchant.
                                FillrMode.CONDITIONAL_ON -> !isVCNOutage && !isZipMerchant
                                // Proxy mode always enables Fillr.
                                FillrMode.PROXY_ON -> true
                                // OFF disables Fillr.
                                FillrMode.OFF -> false
                            }
                        },
                        onError = {
                            showBottomBarButton()
                            logNonFatalException(it)
                            // Enable Fillr when the merchant lookup fails
                            fillrEnabled = true
                        }
                )
    }

    /**
     * Shrinks away the pay button.
     */
    private fun hideBottomBarButton() = bottomActionBtn.hideShrinkAnim()

    /**
     * Grows the pay button back in.
     */
    private fun showBottomBarButton() = bottomActionBtn.showGrowAnim()

    /**
     * Cleared on each page start so each page can show its card hints once.
     */
    private fun resetToolTipState() {
        // Clears the tap-to-pay flag.
        shopsWebViewModel.hasShownToolTipTapHere = false
        // Clears the filled-card flag.
        shopsWebViewModel.hasShownToolTipDetailsFilledIn = false
    }

    // determine whether the pay now button should be displayed or not
    private fun handlePayNowButtonVisibility(metaData: MerchantResponseFacets?, host: String) {
        // No facets means the button shows. Blocked or unsupported merchants hide it, and so does
        // a host that appears as text inside SEARCH_URL.
        if (metaData == null) {
            // Shows the button when there is no data.
            showBottomBarButton()
            return
        }
        // Reads the card flags from the facets.
        with(metaData.vcn) {
            when {
                // Blocked merchants hide the button.
                isBlockedError -> hideBottomBarButton()
                // Unsupported merchants hide the button.
                isUnsupportedError -> hideBottomBarButton()
                // A host that appears in the search URL hides the button.
                SEARCH_URL.contains(host) -> hideBottomBarButton()
                else -> showBottomBarButton()
            }
        }
    }

    /**
     * Display a warning on the URL bar if the order is bundled
     *
     * @param details See [MerchantResponseFacets]
     *
     * @param host current URL
     */
    private fun verifyDomain(details: MerchantResponseFacets, host: String): Disposable {
        // Waits for one error-messages value and skips blocked, unsupported and search hosts.
        // handleBundledOrder then decides between the first-visit dialog and the inline warning.
        val vcn = details.vcn
        // Uses only the current error messages.
        return lifecycleSubscribe(shopsWebViewModel.shopsErrorMessages.take(1)) { model ->
            if (vcn.isBlockedError || vcn.isUnsupportedError || SEARCH_URL.contains(host)) {
                // These hosts get no warning or dialog.
                return@lifecycleSubscribe
            }
            // Returns content only on the first visit to the host.
            handleBundledOrder(host, model.bundledOrder)?.let { bundledOrder ->
                val dialog = ShopsErrorDialogFragment.newInstance(bundledOrder, host)
                (activity as? AbstractActivity)?.topDialogFragment?.dismiss()
                // Shows the bundled-order dialog after dismissing any dialog on top.
                dialog.show(childFragmentManager, null)
            }
        }
    }

    /**
     * Stores the flag and, for Zip merchants, clears any cached cards.
     */
    private fun verifyZipMerchant(isZipMerchant: Boolean) {
        // Stores the Zip merchant flag.
        shopsWebViewModel.isZipMerchant = isZipMerchant
        // Only Zip merchants clear the cards.
        if (isZipMerchant) {
            // Clears the cached cards.
            virtualCardViewModel.multipleCardsSubject.onNext(emptyList())
        }
    }

    /**
     * The host is remembered in UserPreferences on the first visit and its content is returned,
     * even when that content is null. On later visits the inline warning shows and null is
     * returned. For example, the first visit to a host returns the message, and the second returns
     * null with the warning shown.
     */
    internal fun handleBundledOrder(host: String, bundledOrder: VCNErrorMessageContent?) = when {
        // A host already remembered only shows the warning.
        UserPreferences.vcnBundledAuthDomains.contains(host) -> {
            // Shows the inline warning.
            showWarning()
            // No dialog for a host seen before.
            null
        }
        else -> {
            // Remembers the host for later visits.
            UserPreferences.vcnBundledAuthDomains.add(host)
            // Returns the content for the first-visit dialog.
            bundledOrder
        }
    }

    /**
     * The adapter is set in initUI, so calling this earlier fails the cast.
     */
    private fun getDealsCardAdapter(): DealsItemAdapter {
        // Casts to the deals adapter set in initUI.
        return dealsRecyclerView.adapter as DealsItemAdapter
    }

    /**
     * Uses only the first item's offers and drops any offer missing a title or short title. For
     * example, 3 offers where one has no short title give 2 cards. The first time deals appear the
     * tooltip shows; after that the sheet animation plays.
     */
    private fun handleDeals(dealsMeta: MerchantResponse?, host: String) {
        // The first item, or null.
        val deals = dealsMeta?.items?.firstOrNull()
        // No item empties the list.
        if (deals == null) {
            // Empties the deals list.
            getDealsCardAdapter().submitData(emptyList())
            return
        }
        // The title is built from the host as given.
        dealsBottomSheetTitleTv.text = "Deals at $host"
        // Turns each remaining offer into a card.
        val dealsData = deals.offers
                .filter { merchantDeal -> merchantDeal.title != null && merchantDeal.shortTitle != null }
                .map { merchantDeal ->
                    DealsCardModel(
                            merchantDeal.shortTitle!!,
                            merchantDeal.title!!,
                            merchantDeal.discountCode,
                            merchantDeal.endDate?.readableFormat()
                    )
                }
        // Submits the cards to the adapter.
        getDealsCardAdapter().submitData(dealsData)
        // Only a non-empty list shows the tooltip or animation.
        if (dealsData.isNotEmpty())
            // The tooltip shows only once across app sessions.
            if (UserPreferences.hasSeenDealsTooltip) {
                // Plays the sheet animation once the tooltip has been seen.
                playBottomSheetAnimation()
            } else {
                // Shows the deals tooltip the first time.
                shopsWebViewModel.hintSubject.onNext(getString(R.string.deals_tooltip_copy))
                // Remembers that the tooltip has been seen.
                UserPreferences.hasSeenDealsTooltip = true
            }
    }

    /**
     * Passing null empties the list but leaves the sheet title unchanged.
     */
    private fun clearDeals() {
        // Clears the deals.
        handleDeals(null, "")
    }

    /**
     * Cancels any running show, including its 5-second wait, then fades out over 200 ms.
     */
    private fun dismissWarning() {
        // Stops any running warning animation.
        warningAnimJob.cancelChildren()
        // Fades the warning out over 200 ms.
        launch(warningAnimJob) { warningTV.fadeAnim(fadeIn = false, duration = 200L) }
    }

    /**
     * Logs the view, fades in over 200 ms, waits 5000 ms, then fades out with the default
     * duration. Cancelling first means a new show restarts the timer.
     */
    private fun showWarning() {
        // Logs the warning view.
        logToolTip("view", VCNErrorType.BUNDLED_ORDER)
        // Cancels any fade already running.
        warningAnimJob.cancelChildren()
        // Runs the fade sequence as a child of warningAnimJob.
        launch(warningAnimJob) {
            // Fades in over 200 ms.
            warningTV.fadeAnim(fadeIn = true, duration = 200L)
            // Keeps the warning up for 5 seconds.
            delay(5000L)
            // Fades out with the default duration.
            warningTV.fadeAnim(fadeIn = false)
        }
    }

    /**
     * Shows the view-card hint only when a non-empty card exists and the view model reports it was
     * just generated.
     */
    fun handleCardGenerationDismiss() {
        // Checks for a non-empty card that was just generated.
        if (virtualCardViewModel.singleCardSubject.hasValueAndNotEmpty() &&
                        virtualCardViewModel.didJustGenerateCard
        ) {
            // Shows the view-card hint.
            shopsWebViewModel.hintSubject.onNext(getString(R.string.view_card_hint))
        }
    }

    /**
     * The dialog receives the current URL, or an empty string when none has loaded. Any dialog on
     * top is dismissed first.
     */
    private fun showShopsMerchantDialog() {
        // Logs the pay action.
        logEvent(section = "Pay with Zip")

        // Records a marketing purchase event.
        logMarketingEvent(MarketingEvent.INITIATE_PURCHASE)

        // Builds the merchant dialog with the current URL.
        val dialog = ShopsMerchantDialogFragment.newInstance(
                shopsWebViewModel.loadingUrl.value ?: ""
        )
        (activity as? AbstractActivity)?.topDialogFragment?.dismiss()
        // Shows the merchant dialog.
        dialog.show(childFragmentManager, null)
    }

    /**
     * A plain substring match, so any host that contains the domain string counts.
     */
    private fun String.isAnyGoogleURL(): Boolean {
        // Checks for the domain string anywhere in the host.
        return this.contains(getString(R.string.google_domain))
    }

    /**
     * The section is the lowercased enum name, for example BUNDLED_ORDER becomes "bundled_order".
     */
    private fun logToolTip(action: String, errorType: VCNErrorType) {
        // Lowercases the enum name.
        val toolTipReason = errorType.name.lowercase()
        // Logs the tooltip event with the current URL as the label.
        logEvent(
                page = "vcn_error_tooltip",
                action = action,
                section = toolTipReason,
                label = shopsWebViewModel.loadingUrl.value ?: ""
        )
    }

    /**
     * An exact match against two URL strings, so a search results URL or one with an extra query
     * does not count.
     */
    private fun isGoogleHomeURL(url: String) = listOf(
            getString(R.string.google_url),
            getString(R.string.google_search_home_url)
    ).contains(url)

    // endregion

    companion object {
        // Read from the application context when the companion initialises. It is the same string
        // isGoogleHomeURL matches, so that check returns true for SEARCH_URL.
        val SEARCH_URL: String = ZipApp.context.getString(R.string.google_url)

        // Stores the request in the arguments before the fragment is added, so initUI and
        // onActivityCreated can read it.
        fun getInstance(webViewRequest: WebViewRequest) =
                ShopsWebFragment().apply { this.webViewRequest = webViewRequest }
    }
}
