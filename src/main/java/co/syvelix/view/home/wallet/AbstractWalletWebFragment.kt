/*
 * Base fragment for web wallet screens: a ZipWebView whose views come from a ZipWebViewUIImpl,
 * plus wallet sign-in, handoff, error and download handling on top of AbstractWebFragment. From
 * Android N, sign-in URLs are caught in shouldOverrideUrlLoading and reloaded with an
 * Authorization header. Below N, wallet requests are caught in shouldInterceptRequest, replayed
 * through OkHttp and reloaded the same way until hasIDPVisited is set. Oversized cookie headers
 * and redirect loops clear all cookies and refresh. Statement downloads pass a write-storage
 * permission check before reaching DownloadManager.
 */
package co.syvelix.view.home.wallet

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import co.syvelix.R
import co.syvelix.data.model.Event
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.webview.Handoff
import co.syvelix.data.model.webview.UNAUTHORISED_HANDOFF
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.di.GenericJsonParser
import co.syvelix.util.AnkoMaterialAlertDialogBuilder
import co.syvelix.util.EventType
import co.syvelix.util.WebWalletAuthenticationException
import co.syvelix.util.ZipLogger
import co.syvelix.util.logEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.systemServiceNames
import co.syvelix.util.throttle
import co.syvelix.util.toMap
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.common.ViewStateManager
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.webview.AbstractWebFragment
import co.syvelix.view.webview.HandoffJSBridge
import co.syvelix.view.webview.ZipWebFragment
import co.syvelix.view.webview.ZipWebView
import co.syvelix.view.webview.ZipWebViewUI
import co.syvelix.view.webview.ZipWebViewUIImpl

import io.reactivex.subjects.PublishSubject

import java.util.Date

import okhttp3.Headers
import okhttp3.Request

import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject

import permissions.dispatcher.PermissionRequest

/**
 * Request code for the app settings screen opened from onWriteStorageNeverAskAgain;
 * onActivityResult matches it to hide the progress bar.
 */
private const val APP_SETTINGS_RC = 2

abstract class AbstractWalletWebFragment<T : ZipWebFragment> : AbstractWebFragment<T>(), ZipWebViewUI<T>,
    HandoffJSBridge.HandoffCallbackHandler, ZipLogger, ViewStateManager,
    DownloadListener {

    /**
     * Set by either below-N sign-in replay once it reloads the page itself; after that,
     * shouldInterceptRequest no longer intercepts wallet URLs. It is volatile because
     * shouldInterceptRequest runs on a WebView background thread. Nothing in this class clears it.
     */
    @Volatile
    protected var hasIDPVisited: Boolean = false

    abstract val walletViewModel: WalletViewModel
    protected val hiddenChangedSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Builds the layout in createView and holds the views that the overridden view properties
     * below forward to.
     */
    private val zipWebViewUIImpl = ZipWebViewUIImpl<T>()
    /**
     * Receiver for the latest download's completion, registered on the activity; null when none is
     * registered.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * Set when a URL containing api/statement starts loading, so that the next UNKNOWN_ERROR is
     * not shown.
     */
    private var ignoreApiErrorUI: Boolean = false
    /**
     * Start of the last tracked load in epoch milliseconds; set only while load-time tracking is
     * on, and 0 until then.
     */
    var startLoadingTimeMills = 0L

    // views
    override val toolbar: Toolbar get() = zipWebViewUIImpl.toolbar
    override val statusBarInset: View? get() = zipWebViewUIImpl.statusBarInset
    override val emptyStateViewUI: EmptyStateViewUI get() = zipWebViewUIImpl.emptyStateViewUI
    override val webView: ZipWebView get() = zipWebViewUIImpl.webView
    override val loadingIndicator: View get() = zipWebViewUIImpl.loadingIndicator
    override val topProgressBar: ProgressBar get() = zipWebViewUIImpl.topProgressBar

    /**
     * True only when an error type has been emitted and it is not SUCCESS; no emission yet counts
     * as no error.
     */
    protected val hasError: Boolean
        get() = webviewErrorTypeSubject.value != IOResponse.SUCCESS && webviewErrorTypeSubject.value != null

    protected val staticRepository: StaticRepository by inject()
    protected val walletRepository: WalletRepository by inject()

    private val clearCookiesSubject = PublishSubject.create<Unit>()

    /**
     * True when the URL starts with either wallet host string and also contains /wallet/,
     * /approved or /origination; for example, a pay-host URL ending in /account/wallet/home
     * matches, while the bare host does not.
     */
    protected fun isWalletUrl(url: String): Boolean {
        return with(url) {
            (url.startsWith(getString(R.string.zip_pay_host)) || url.startsWith(getString(R.string.zip_money_host))) &&
                (contains("/wallet/") || contains("/approved") || contains("/origination"))
        }
    }

    abstract fun retryTargetURLIfNeeded()

    abstract val product: ProductType

    /**
     * Unregisters the download receiver before super, so the activity no longer holds a receiver
     * tied to this fragment.
     */
    override fun onDestroy() {
        broadcastReceiver?.apply {
            (requireActivity() as AbstractActivity).unregisterReceiver(this)
            broadcastReceiver = null
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each request that passes throttle's 10000 ms window removes all cookies and, once that
        // finishes, reloads through refreshAction.
        clearCookiesSubject.throttle(10000L).lifecycleSubscribe {
            authManager.removeAllCookies {
                refreshAction()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from app settings hides the progress bar whatever the result code; the
        // download is not retried here.
        if (requestCode == APP_SETTINGS_RC) progressBarSubject.onNext(false)
    }

    override fun onStartLoading(url: String?) {
        super.onStartLoading(url)
        // Marks statement API loads so that onReceivedError skips one UNKNOWN_ERROR for them.
        if (url?.contains("api/statement") == true) {
            ignoreApiErrorUI = true
        }
        if (walletViewModel.shouldTrackWebLoadTimes) {
            startLoadingTimeMills = Date().time
        }
    }

    override fun setupWebView() {
        super.setupWebView()

        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            onDownloadStartWithPermissionCheck(
                url,
                userAgent,
                contentDisposition,
                mimeType,
                contentLength
            )
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        // Handoff data is injected only when isRedirect is false, the fragment is attached, a
        // handoff link exists and the URL is a wallet URL.
        if (isRedirect.not()) {
            val handoff = walletViewModel.webViewRequestSubject.value?.handoff
            if (activity != null && handoff?.link != null && (isWalletUrl(url) || url.isNewWalletUrl())) {
                setupHandoffViaJS(GenericJsonParser.toJson(handoff))
            }
        }

        startLoadingTimeMills.let { startMe ->
            if (walletViewModel.shouldTrackWebLoadTimes) {
                // Time elapsed since onStartLoading; for example, a start of 1000 and a current
                // time of 3500 log 2500 ms, with the URL as the label.
                val loadTime = Date().time - startMe
                logEvent(
                    eventType = EventType.USER_ACTION, label = url,
                    action = "Web wallet Load Time", value = loadTime
                )
            }
        }

        super.onPageFinished(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // The platform calls the WebResourceRequest overload of shouldOverrideUrlLoading only from
        // API 24, so older versions take the shouldInterceptRequest path instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
            (request.startWithIDPAutoSignInHost || request.isNewWalletAuthUrl)
        ) {
            return handleWalletLoginAboveAndroidM(webView, request)
        } else {
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val url = request.url.toString()
        if (!url.startsWith("http://", true) &&
            !url.startsWith("https://", true)
        ) {
            super.stopLoading()
            return super.shouldInterceptRequest(view, request)
        }
        // The old and new wallet URL types each have their own replay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !hasIDPVisited) {
            if (request.isWalletUrl) return handleWalletLoginBelowAndroidN(request)
            if (request.isNewWalletUrl) return handleNewWalletLoginBelowAndroidN(request)
        }

        return super.shouldInterceptRequest(view, request)
    }

    override fun onFinishLoading() {
        super.onFinishLoading()

        // viewLifecycleOwner throws when there is no view, so view is checked first; a retry
        // happens only while the view lifecycle is at least CREATED.
        if (view != null && viewLifecycleOwner.lifecycle.currentState >= Lifecycle.State.CREATED) {
            retryTargetURLIfNeeded()
        }
    }

    override fun customizeWebView() {
        webView.settings.setSupportMultipleWindows(true)
    }

    override fun handleHandoffCallback(handoffJSON: String) {
        // Handoff JSON comes back from the page's JS bridge: UNAUTHORISED events go to the
        // unauthorised subject as UNAUTHORISED_HANDOFF, and every other event goes to eventSubject
        // unchanged.
        val handoff = GenericJsonParser.fromJson<Handoff>(handoffJSON, Handoff::class.java)
        if (handoff.event == Event.UNAUTHORISED) nav.unauthorisedEventSubject.onNext(
            UNAUTHORISED_HANDOFF
        )
        else nav.eventSubject.onNext(handoff)
    }

    /**
     * Ready only when a URL is loaded and it is not the identity provider sign-in page; each read
     * made while on that page also logs a non-fatal WebWalletAuthenticationException.
     */
    override val isContentReady: Boolean get() {
        val url = webView.url
        if (url != null) {
            if (isIDPSignInUrl(url)) {
                logNonFatalException(WebWalletAuthenticationException())
            }
            return !isIDPSignInUrl(url)
        }

        return false
    }

    override fun onReceivedError(error: IOResponse) {
        val url = webView.url
        if (url != null) {
            // Shown unless the URL is the IdP auto sign-in redirect, or the statement flag is set
            // and the error is UNKNOWN_ERROR; with the flag set, any other error type is still
            // shown.
            if (!isIDPAutoSignInRedirectUrl(url) && (!ignoreApiErrorUI || error != IOResponse.UNKNOWN_ERROR)) {
                super.onReceivedError(error)
            }
            // The statement flag covers one error only; with a null URL nothing runs, so the flag
            // stays set.
            ignoreApiErrorUI = false
        }
    }

    override fun onReceivedHttpError() {
        val url = webView.url
        if (url != null) {
            // HTTP errors on the IdP auto sign-in redirect URL are not shown, and a null URL skips
            // handling entirely.
            if (!isIDPAutoSignInRedirectUrl(url)) {
                super.onReceivedHttpError()
            }
        }
    }

    override fun onReceivedTitle(title: String?) {
        // Titles matching either phrase, ignoring case, lead to a throttled cookie clear and
        // refresh.
        if (title != null && title.contains(
                Regex(
                    "request header or cookie too large|bad request",
                    RegexOption.IGNORE_CASE
                )
            )
        ) {
            val cookies = CookieManager.getInstance().getCookie(webView.url).orEmpty()
            // Counts nonce cookies for the log: "a=1; OpenIdConnect.nonce.x=2;
            // OpenIdConnect.nonce.y=3" splits into three parts, and after trimStart two of them
            // match, giving 2. A null cookie string becomes empty and counts 0.
            val nonceCount = cookies.split(";").count { it.trimStart().startsWith("OpenIdConnect.nonce") }

            logNonFatalException(Exception("ZipWebView: req header/cookie too large (nonce:${nonceCount},len:${cookies.length}): ${webView.url}"))
            clearCookiesSubject.onNext(Unit)
        }
    }

    override fun onReceivedError(request: WebResourceRequest, error: WebResourceError) {
        // Redirect loops clear cookies instead of going through the default error handling.
        if (error.errorCode == -9) { // ERROR_REDIRECT_LOOP
            logNonFatalException(Exception("ZipWebView: too many redirects: ${request.url}"))
            clearCookiesSubject.onNext(Unit)
        } else {
            super.onReceivedError(request, error)
        }
    }

    /**
     * Replays the request through OkHttp with the WebView's headers and reads the final request
     * URL after any redirects the client follows. If that URL is on the OIDC host, it marks the
     * IdP as visited and loads that URL with the API Authorization header. The WebView gets the
     * failure response either way; any exception returns null instead, which lets the WebView load
     * the original request itself.
     */
    private fun handleWalletLoginBelowAndroidN(
        request: WebResourceRequest
    ): WebResourceResponse? {
        try {
            val urlString = request.url.toString()
            val okHttpClient = httpModule.webViewHttpClient
            val oktHttpRequest = Request.Builder().headers(Headers.of(request.requestHeaders)).url(urlString).build()
            val response = okHttpClient.newCall(oktHttpRequest).execute()
            // use closes the response once the final URL has been read.
            val responseUrlString = response.use { it.request().url().toString() }
            val urlStart = requireContext().getString(R.string.oidc_host, "")
            if (responseUrlString.startsWith(urlStart)) {
                hasIDPVisited = true
                val header = httpModule.apiAuthHeaderString!!
                safeLoadUrl(responseUrlString, mutableMapOf<String, String>("Authorization" to header))
            }

            return buildFailureResponse()
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Turns off redirects on a copy of the client, so the redirect response itself comes back and
     * its Location and Set-Cookie headers can be read. A qualifying Location is appended to
     * newWalletDomain, and its cookie is stored and flushed in CookieManager. The page is then
     * reloaded with the original headers plus Authorization and that cookie. Both branches return
     * the failure response, and exceptions return null.
     */
    private fun handleNewWalletLoginBelowAndroidN(
        request: WebResourceRequest
    ): WebResourceResponse? {
        return try {
            val requestHeader = request.requestHeaders
            val okHttpClient =
                httpModule.webViewHttpClient.newBuilder().followRedirects(false).build()
            val okhttpRequest = Request.Builder().headers(Headers.of(requestHeader))
                .url(request.url.toString()).build()

            val okhttpResponse = okHttpClient.newCall(okhttpRequest).execute().also { it.close() }

            val location = okhttpResponse.header("location") ?: ""
            if (location.isNewWalletAuthLocation) {
                val cookie = okhttpResponse.header("set-cookie")
                val newUrl = newWalletDomain + location

                cookie?.let {
                    val instance = CookieManager.getInstance()
                    instance.setCookie(newWalletDomain, it)
                    instance.flush()
                }

                val headers = okhttpResponse.request().headers().toMap().toMutableMap()
                headers["Authorization"] = httpModule.apiAuthHeaderString!!
                // Only the cookie's name=value part is sent: "sid=abc; Path=/; HttpOnly" becomes
                // "sid=abc".
                cookie?.let { headers["cookie"] = it.split(";").firstOrNull().orEmpty() }
                hasIDPVisited = true

                safeLoadUrl(newUrl, headers)
                return buildFailureResponse()
            } else {
                return buildFailureResponse()
            }
        } catch (ignore: Exception) {
            return null
        }
    }

    /**
     * Adds the API Authorization header to the request's headers, using an empty string when there
     * is no auth header, then loads the URL with them and clears isRedirect. It returns true so
     * the WebView does not also load the original request.
     */
    private fun handleWalletLoginAboveAndroidM(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        val header = request.requestHeaders ?: mutableMapOf()
        val authHeaderString = httpModule.apiAuthHeaderString.orEmpty()
        header["Authorization"] = authHeaderString
        val url = request.url.toString()
        safeLoadUrl(url, header)
        isRedirect = false
        return true
    }

    override fun createView(ui: AnkoContext<T>): View = zipWebViewUIImpl.createView(ui)

    override fun LifecycleOwner.safeGetWebView() = with(zipWebViewUIImpl) {
        this@safeGetWebView.safeGetWebView()
    }

    override fun safeRun(block: () -> Unit) = zipWebViewUIImpl.safeRun(block)

    // Permission
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Routes the result to the dispatcher's two-argument overload, which completes or drops
        // the pending download.
        onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        val downloadManager: DownloadManager
        val downloadRequest = DownloadManager.Request(Uri.parse(url))

        // DownloadManager fetches the file itself, so the current page's WebView cookies are
        // copied into a Cookie header.
        val cookies = CookieManager.getInstance().getCookie(webView.url)
        downloadRequest.addRequestHeader("Cookie", cookies)
        downloadRequest.setMimeType(mimetype)
        downloadRequest.allowScanningByMediaScanner()
        downloadRequest.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            getString(R.string.wallet_statement_download_name)
        )
        downloadRequest.setTitle("Statement")
        downloadRequest.setNotificationVisibility(
            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
        )
        val context = requireContext().applicationContext
        // getSystemService(Class) exists only from API 23, so older versions look the service up
        // by name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            downloadManager = context.getSystemService(DownloadManager::class.java)
        } else {
            downloadManager = context.getSystemService(systemServiceNames[DownloadManager::class]!!) as DownloadManager
        }
        val id = downloadManager.enqueue(downloadRequest)

        listenDownloadCompletion(id)
        progressBarSubject.onNext(false)
        activity?.let { Toast.makeText(it, "Start statement downloading...", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Only one receiver exists at a time: the previous one is unregistered first, so only the
     * latest download shows a completion toast. For example, if ids 7 and then 8 are enqueued, the
     * receiver for 7 is removed, and 7 finishing shows nothing.
     */
    private fun listenDownloadCompletion(downloadId: Long) {
        broadcastReceiver?.let {
            (requireActivity() as AbstractActivity).unregisterReceiver(it)
        }

        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)

        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (id == downloadId) {
                    activity?.let { Toast.makeText(it, "Download statement completed", Toast.LENGTH_SHORT).show() }
                }
            }
        }

        (requireActivity() as AbstractActivity).registerReceiver(
            broadcastReceiver,
            intentFilter
        )
    }

    /**
     * OK continues to the system permission request; CANCEL reports a denial, which hides the
     * progress bar.
     */
    fun showRationaleForWriteStoragePermission(request: PermissionRequest) {
        AnkoMaterialAlertDialogBuilder(requireContext()).apply {
            message = "This app needs the read/write storage permissions to download the statement for you, would you want to grant us the permission?"
            positiveButton("OK") { request.proceed() }
            negativeButton("CANCEL") { request.cancel() }
        }.show()
    }

    fun onWriteStoragePermissionDenied() {
        progressBarSubject.onNext(false)
    }

    /**
     * SETTINGS opens this app's details screen with APP_SETTINGS_RC, so onActivityResult hides the
     * progress bar on return; CANCEL hides it at once.
     */
    fun onWriteStorageNeverAskAgain() {
        AnkoMaterialAlertDialogBuilder(requireContext()).apply {
            title = "Permission Required"
            message = "This app needs the read/write storage permissions to download the statement for you, you can enable the permission in app settings."
            positiveButton("SETTINGS") {
                startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", ctx.packageName, null)), APP_SETTINGS_RC)
            }
            negativeButton("CANCEL") {
                progressBarSubject.onNext(false)
            }
        }.show()
    }

    /**
     * Calls the page's zipAppModule.setupHandoff with the JSON as a single-quoted string and
     * ignores the result. Backslashes are escaped before quotes, since the reverse order would
     * double the backslashes added for quotes: it's becomes it\'s, and a\b becomes a\\b.
     */
    private fun setupHandoffViaJS(handoffJSON: String) {
        // Escape the JSON so it stays a single-quoted JS string literal
        val escapedJSON = handoffJSON.replace("\\", "\\\\").replace("'", "\\'")
        webView.evaluateJavascript("javascript:zipAppModule.setupHandoff('$escapedJSON')") { }
    }
}
