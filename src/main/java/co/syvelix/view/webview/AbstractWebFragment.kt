package co.syvelix.view.webview

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.core.view.WindowInsetsCompat

import co.syvelix.R
import co.syvelix.data.model.pojo.common.LoadingIndicatorMessage
import co.syvelix.data.model.pojo.common.dismissLoadingIndicatorMessage
import co.syvelix.data.model.service.IOResponse
import co.syvelix.di.AuthManager
import co.syvelix.di.HttpModule
import co.syvelix.di.KoinName
import co.syvelix.di.RepositoryManager
import co.syvelix.util.WebviewLoadingInterruptedException
import co.syvelix.util.ZipLogger
import co.syvelix.util.animateTo
import co.syvelix.util.dial
import co.syvelix.util.isNetworkDisconnected
import co.syvelix.util.isTelUrl
import co.syvelix.util.isZipUrl
import co.syvelix.util.sendEmail
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.LottieLoadingIndicator
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.ViewStateManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject

const val BLANK_PAGE_URL = "about:blank"

/**
 * Request code for the file picker result. It must differ from other request codes this fragment
 * uses.
 */
private const val PICKFILE_RC = 1

/**
 * `AbstractWebFragment` is for showing the WebView.
 */
abstract class AbstractWebFragment<T : ZipWebFragment> : AbstractFragment(), ZipWebFragment,
    ZipWebViewUI<T>,
    ZipWebView.ZipWebViewListener, ZipLogger, ViewStateManager {
    // Used to track pageView during webview event
    override val shouldTrackPageViews = false

    open val webviewContainer: View? = null

    val authManager: AuthManager by inject()

    protected val httpModule: HttpModule by inject()

    internal val repositoryManager: RepositoryManager by inject()

    private lateinit var rawUserAgent: String

    protected var isRedirect = false

    // Simple Page Loading
    open val isContentReady = true

    /**
     * Subject that delegates the progress bar state to subscribers.
     */
    val progressBarSubject = PublishSubject.create<Boolean>()

    /**
     * Store latest errors that happened when loading any url into webview.
     * Gets or sets the webview error type subject.
     */
    var webviewErrorTypeSubject: BehaviorSubject<IOResponse>  =
        BehaviorSubject.create<IOResponse>()
        protected set

    open val enableZipUserAgent: Boolean = true

    open val enableRepoRefresh: Boolean = true

    open val enableTopProgressBar: Boolean = false

    open val enableHistoryNavigation = false

    open val enableBlockingLoaderForDeeplink = true

    private var isDeeplinkLoaderShowing = false

    /**
     * Emits to ask the webview to reload its url instead of opening a new browser.
     */
    internal val refreshWebViewSubject by inject<PublishSubject<Unit>>(KoinName.WEBVIEW_REFRESH.name)

    enum class LoadingStatus {
        SECURE,
        INSECURE,
        LOADING
    }

    val urlLoadingStatusSubject = BehaviorSubject.create<LoadingStatus>()

    // region. Lifecycle.
    /**
     * Creates the View for the fragment.
     *
     * @param inflater the inflater
     * @param container the container
     * @param savedInstanceState the instance state
     *
     * @return the View for the fragment UI
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    )
        : View? {
            @Suppress("UNCHECKED_CAST")
            val anko = AnkoContext.create(
                ctx = requireContext(),
                owner = this as T,
                setContentView = false
            )
            return createView(anko)
    }

    /**
     * Called immediately after [onCreateView]
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     * @param view The View returned by {@link #onCreateView}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // true maps to LOADING and false to CONTENT.
        lifecycleSubscribe(
            progressBarSubject.map {
                when (it) {
                    true -> ViewState.LOADING
                    false -> ViewState.CONTENT
                }
            },
            ::setupViewState
        )
        setupWebView()
        customizeWebView()
    }

    open fun customizeWebView() { }

    /**
     * Reloads the webview on refresh requests, shows the error state on loading errors
     * and keeps the webview container spacing in sync with the window insets.
     */
    override fun onStart() {
        super.onStart()

        lifecycleSubscribe(refreshWebViewSubject) { refreshAction() }

        lifecycleSubscribe(
            webviewErrorTypeSubject.filter { it != IOResponse.SUCCESS }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { setupViewState(ViewState.ERROR_STATE) }
                .map(emptyStateViewUI::handleError)
                .switchMap { error ->
                    emptyStateViewUI.actionButton.trackedClicks(
                        label = "retry_clicked"
                    ).doOnNext {
                        when (error) {
                            IOResponse.HTTP_ERROR -> refreshAction()
                            IOResponse.CONNECTION_ERROR,
                            IOResponse.NETWORK_ERROR,
                            IOResponse.UNKNOWN_ERROR -> {
                                // Goes through the shared refresh subject, which onStart also
                                // routes to refreshAction, so any other subscriber to it is told
                                // to reload too.
                                refreshWebViewSubject.onNext(Unit)
                                if (enableRepoRefresh) {
                                    repositoryManager.refreshRepositories()
                                }
                            }
                            // SUCCESS is filtered out upstream, so this branch is not reached.
                            IOResponse.SUCCESS -> throw UnsupportedOperationException()
                        }
                    }
                }
        )

        // Make sure the `webviewContainer` exists and is being measured already.
        val container = this.webviewContainer ?: return
        // Without a container, no inset handling is set up.
        lifecycleSubscribe(
            this.nav
                .windowInsetsSubject
                .filter {
                    // Insets are ignored until the container has been measured (height > 0).
                    container.measuredHeight > 0
                },
            ::updateWebViewContainerSpacing
        )
    }

    /**
     * Update the spacing of the webview `webviewContainer` with the system window insets.
     *
     * Subclasses can override this method to customize it if needed.
     */
    open fun updateWebViewContainerSpacing(insets: WindowInsetsCompat) {
        val container = this.webviewContainer ?: return
        // The top padding is kept as it is; only the left, right and bottom insets are applied.
        container.setPadding(
            /* left = */ insets.systemWindowInsetLeft,
            /* top = */ container.paddingTop,
            /* right = */ insets.systemWindowInsetRight,
            /* bottom = */ insets.systemWindowInsetBottom
        )
    }

    /**
     * The method that will be called when the user tap on the refresh button.
     *
     * Subclasses can override this method to customize the actions if needed.
     * Default implementation just reloads the URL in the WebView.
     */
    open fun refreshAction() {
        this.webView.reload()
    }

    override fun setupViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING,
            ViewState.CONTENT -> {
                emptyStateViewUI.emptyStateViewContainer.visibility = View.GONE
                // When the top progress bar is enabled, the centred loading indicator is left
                // alone.
                if (!enableTopProgressBar) {
                    loadingIndicator.visibility =
                        when (viewState) {
                        ViewState.LOADING -> View.VISIBLE
                        else -> View.GONE
                    }
                }
                // INVISIBLE instead of GONE keeps the WebView laid out while it loads.
                webView.visibility = when (viewState) {
                    ViewState.CONTENT -> View.VISIBLE
                    else -> View.INVISIBLE
                }
            }
            ViewState.EMPTY_STATE,
            ViewState.ERROR_STATE -> {
                if (!enableTopProgressBar) {
                    loadingIndicator.visibility = View.GONE
                }
                webView.visibility = View.INVISIBLE
                emptyStateViewUI.apply {
                    emptyStateViewContainer.visibility = View.VISIBLE
                    imageIV.visibility = View.VISIBLE
                    // EMPTY_STATE has no retry, so the action button is shown only for
                    // ERROR_STATE.
                    actionButton.visibility = when (viewState) {
                        ViewState.EMPTY_STATE -> View.GONE
                        ViewState.ERROR_STATE -> View.VISIBLE
                        else -> View.GONE
                    }
                }
            }
            else -> { }
        }
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onDetach() {
        super.onDetach()
        this.safeRun {
            this.webView.onDetach()
        }
    }

    override fun onDestroy() {
        this.safeRun {
            val webView = this.webView
            // Blanks the page and clears history before destroy(). This runs before
            // super.onDestroy().
            webView.loadUrl("about:blank")
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Secured Reload url with header
     * @param header request header
     */
    open fun secureReload(
        header: Map<String, String>? = null
    ) {
        launch {
            // The URL is read before blanking the page, because about:blank replaces the current
            // URL.
            val url = this@AbstractWebFragment.safeGetWebView()?.url ?: return@launch
            this@AbstractWebFragment.safeGetWebView()?.loadUrl("about:blank")
            // Blank first, then reload after 100 ms. The WebView is fetched again at each step
            // because the view may be gone after the delay.
            delay(100)
            header?.let { this@AbstractWebFragment.safeGetWebView()?.loadUrl(url, it) }
                ?: this@AbstractWebFragment.safeGetWebView()?.loadUrl(url)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Request code 1 matches the one used by onPickedFile. The callback gets null when the
        // pick was cancelled or returned no data.
        if (requestCode == PICKFILE_RC) {
            webView.filePathCallback?.onReceiveValue(
                intent?.takeIf { resultCode == Activity.RESULT_OK }?.data
                    ?.let { arrayOf(it) }
            )
        }
    }

    override fun onBackPressed() {
        // While the blocking deep link loader is showing, back only dismisses it; otherwise it
        // navigates back.
        if (enableBlockingLoaderForDeeplink && isDeeplinkLoaderShowing && activity?.supportFragmentManager
                ?.findFragmentByTag(LottieLoadingIndicator::class.java.name) != null) {
            // Cancel the deeplink.
            isDeeplinkLoaderShowing = false
            nav.loadingIndicatorSubject.onNext(dismissLoadingIndicatorMessage)
        } else {
            // Navigate Back to previous page
            navigateBack()
        }
    }

    // endregion

    // region. ZipWebViewUI.
    /**
     * Sets the web view.
     */
    open fun setupWebView() {
        WebView.setWebContentsDebuggingEnabled(false) // never enable this in production.

        val webView = this.webView
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)

        webView.setListener(this, this)
        webView.isHorizontalScrollBarEnabled = false
        // Must be captured before setupUserAgent runs: rawUserAgent is lateinit, and it must hold
        // the untouched WebView agent so non-Zip pages can get it back.
        rawUserAgent = webView.settings.userAgentString

        // Initial setup.
        setupUserAgent()

        setupJavascriptBridge()
    }

    /**
     * Setup the user agent based on page url.
     *
     * @param url the url that
     */
    open fun setupUserAgent(url: String? = null) {
        val webView = this.webView
        val setting = webView.settings
        if (enableZipUserAgent && (url == null || url.isZipUrl())) {
            // Only wraps the agent while it still equals the raw one, so moving between Zip pages
            // never wraps an already wrapped agent.
            if (rawUserAgent == setting.userAgentString) {
                setting.userAgentString = httpModule.getZipAppUserAgent(rawUserAgent)
            }
        } else {
            // Restores the raw agent for non-Zip pages, or for all pages when enableZipUserAgent
            // is false.
            if (rawUserAgent != setting.userAgentString) {
                setting.userAgentString = rawUserAgent
            }
        }
    }

    /**
     * Setup the `javascriptInterface` with the given handler.
     */
    private fun setupJavascriptBridge() {
        val javascriptInterfaceHandler = this.getJavascriptBridge() ?: return
        // The page sees this object under the simple class name of AndroidJavascriptBridge, so
        // renaming that interface changes the name scripts must call.
        this.webView.addJavascriptInterface(
            javascriptInterfaceHandler,
            AndroidJavascriptBridge::class.java.simpleName
        )
    }

    /**
     * Get the javascriptInterface that is associated with this fragment.
     *
     * Subclasses that want to make the fragment to receive and handle from webview should override the method.
     *
     * @return `null` if the fragment doesn't need to handle javascript event from webview or
     * [AndroidJavascriptBridge] implmentation.
     */
    open fun getJavascriptBridge(): AndroidJavascriptBridge? {
        return null
    }

    protected fun stopLoading() {
        // WebView calls must run on the main thread, so this posts there and can be called from
        // any thread.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            this.safeGetWebView()?.stopLoading()
        }
    }

    protected fun safeLoadUrl(redirectURL: String, header: Map<String, String>) {
        // Loads on the main thread for the same reason as stopLoading. Nothing happens if the
        // WebView is no longer available.
        GlobalScope.launch(Dispatchers.Main) {
            this@AbstractWebFragment.safeGetWebView()?.loadUrl(redirectURL, header)
        }
    }

    protected fun buildFailureResponse(): WebResourceResponse {
        // A status 599 response with no headers and a null body stream, for request handlers that
        // refuse a load.
        return WebResourceResponse(
            "text/plain",
            "utf-8",
            599,
            "Abort by zip android webview",
            emptyMap(),
            null
        )
    }

    override fun onStartLoading(url: String?) {
        // Special handling for up operating system.
        url?.let {
            // Mail and phone links throw WebviewLoadingInterruptedException here, so the user
            // agent switch, the SUCCESS reset and the LOADING state below are skipped for them.
            handleSpecialUrlIfNeeded(it) // May throw an error to abort the webview loading.
        }

        // javascript: URLs run inside the current page, so the user agent and view state are left
        // unchanged.
        if (URLUtil.isJavaScriptUrl(url)) {
            // Do nothing as we don't have handler for JS locally.
        } else {
            setupUserAgent(url)
            // Each new load clears the last error, so onFinishLoading shows content only if no
            // error was reported since this start.
            webviewErrorTypeSubject.onNext(IOResponse.SUCCESS)
            setupViewState(ViewState.LOADING)
        }
    }

    override fun onFinishLoading() {
        if (URLUtil.isJavaScriptUrl(webView.url)) {
            // Do nothing as we don't have handler for JS locally.
        } else {
            if (isNetworkDisconnected()) {
                webviewErrorTypeSubject.onNext(IOResponse.NETWORK_ERROR)
            } else if (webviewErrorTypeSubject.value == IOResponse.SUCCESS) {
                // isContentReady lets subclasses keep the loading state after the page finishes.
                launch {
                    setupViewState(if (isContentReady) ViewState.CONTENT else ViewState.LOADING)
                }
            }
        }
    }

    /**
     * Animating the progress bar for loading url(Represented by [progress] value).
     *
     * Will be called multiple times for a single web page load [onStartLoading] -> [onFinishLoading].
     *
     * @param progress represents percentage of progress bar.
     */
    override fun onPercentageLoading(progress: Int) {
        val progressBar = this.topProgressBar
        if (enableTopProgressBar && progressBar.isEnabled) {
            // Visible only for 1 to 99. At 0 and 100 the bar is hidden, and at 100 it is reset to
            // 0 so the next load animates from the start.
            progressBar.visibility = when (progress) {
                in 1..99 -> View.VISIBLE
                else -> View.GONE
            }
            when (progress == 100) {
                true -> progressBar.progress = 0
                else -> progressBar.animateTo(progress, 16)
            }
        } else {
            progressBar.visibility = View.GONE
        }
    }

    override fun onReceivedTitle(title: String?) {
    }

    override fun onConsoleMessage(message: String) = false

    override fun onReceivedSslError(
        view: WebView,
        handler: SslErrorHandler,
        error: SslError
    ): Boolean {
        return false
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        when {
            URLUtil.isHttpUrl(url) -> {
                urlLoadingStatusSubject.onNext(LoadingStatus.INSECURE)
            }
            URLUtil.isHttpsUrl(url) -> {
                urlLoadingStatusSubject.onNext(LoadingStatus.SECURE)
            }
            else -> {
                urlLoadingStatusSubject.onNext(LoadingStatus.LOADING)
            }
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (isRedirect) {
            isRedirect = false
        }
    }

    override fun onPickedFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        startActivityForResult(intent, PICKFILE_RC)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        return null
    }

    override fun onReceivedError(request: WebResourceRequest, error: WebResourceError) {
        // A failed mailto: or tel: load is handed to the mail client or dialer, and that call
        // throws WebviewLoadingInterruptedException out of this callback.
        handleSpecialUrlIfNeeded(request.url.toString())
    }

    /**
     * This will check url if it is mail or phone, if it is then it will launch
     * an intent to open mail client or dialer
     * */
    private fun handleSpecialUrlIfNeeded(url: String) {
        when {
            MailTo.isMailTo(url) -> {
                requireContext().sendEmail(MailTo.parse(url))
                throw WebviewLoadingInterruptedException()
            }
            url.isTelUrl() -> {
                requireContext().dial(url)
                throw WebviewLoadingInterruptedException()
            }
            else -> {
                // Do nothing to continue
            }
        }
    }

    /**
     * Override URL loading to handle deep linking here
     *
     * @return true when it has link that matches from deep link
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val result = handleUrlOverride(request.url, view.url)
        // False means the WebView loads the URL itself; isRedirect marks that until onPageFinished
        // clears it.
        if (!result) {
            isRedirect = true
        }
        return result
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val result = handleUrlOverride(Uri.parse(url), view.url)
        if (!result) {
            isRedirect = true
        }
        return result
    }

    open fun handleUrlOverride(uri: Uri, fallbackUrl: String?): Boolean {
        // A deep link needs one of the two app schemes and the deep link host; any other URL is
        // left for the WebView to load.
        val isDeepLink = (uri.scheme == getString(R.string.deep_link_app_scheme) ||
                uri.scheme == getString(R.string.deep_link_app_scheme_secondary)) &&
                uri.host == getString(R.string.deep_link_host)
        return if (isDeepLink) {
            // The current page URL is added as zipAppFallbackUrl on the deep link.
            val deepLink = uri.buildUpon()
                .appendQueryParameter(
                    "zipAppFallbackUrl",
                    fallbackUrl
                )
                .build()
            if (enableBlockingLoaderForDeeplink) {
                // This loader stays up until a dismiss message arrives, for example from
                // onBackPressed.
                isDeeplinkLoaderShowing = true
                nav.loadingIndicatorSubject.onNext(LoadingIndicatorMessage())
            }
            nav.deepLinkHandlingSubject.onNext(deepLink)
            true
        } else {
            false
        }
    }

    override fun onReceivedError(error: IOResponse) {
        webviewErrorTypeSubject.onNext(error)
    }

    override fun onReceivedHttpError() {
        webviewErrorTypeSubject.onNext(IOResponse.HTTP_ERROR)
    }
    // endregion.
}
