/*
 * ZipWebView is a WebView that sets up its own settings and sends each WebViewClient and
 * WebChromeClient event to an optional ZipWebViewListener, using the platform default when no
 * listener is set. setListener stores the listener together with a weak reference to its fragment,
 * and onDetach clears only the listener. Every loadUrl and reload call asks the listener first,
 * and a WebviewLoadingInterruptedException thrown there cancels the load. Popup windows get a
 * temporary ZipWebView whose first navigation is redirected into the fragment's web view. File
 * chooser requests leave their callback in filePathCallback and notify the listener.
 */
package co.syvelix.view.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import co.syvelix.data.model.service.IOResponse
import co.syvelix.util.WebviewLoadingInterruptedException
import co.syvelix.util.ZipLogger
import co.syvelix.util.launchActivityContext
import co.syvelix.view.base.AbstractActivity

import java.lang.ref.WeakReference

import kotlinx.coroutines.launch

/**
 * Consumes the open web services implementation
 * manages setting up webview settings and event
 * warrants injection of listeners to handle special cases
 */
open class ZipWebView @JvmOverloads constructor(
        ctx: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : WebView(ctx, attrs, defStyleAttr), ZipLogger {
    /**
     * Setup is skipped in the layout editor preview, where isInEditMode is true.
     */
    init {
        if(isInEditMode.not()) {
            isFocusable = true
            isFocusableInTouchMode = true
            isTransitionGroup = true

            val webSettings: WebSettings = settings
            webSettings.allowFileAccess = false
            webSettings.builtInZoomControls = false
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            // Compatibility mode lets HTTPS pages load some HTTP subresources; passing false would
            // select never-allow instead.
            setMixedContentAllowed(webSettings, true)
            setThirdPartyCookiesEnabled(true)

            /**
             * Set clients
             */
            webViewClient = ZipWebViewClient()
            webChromeClient = ZipWebChromeClient(ctx)
        }
    }
    private fun setMixedContentAllowed(webSettings: WebSettings, allowed: Boolean) {
        webSettings.mixedContentMode =
            if (allowed) WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            else WebSettings.MIXED_CONTENT_NEVER_ALLOW
    }
    private fun setThirdPartyCookiesEnabled(enabled: Boolean) {
        // Third-party cookie acceptance is set per WebView through the shared CookieManager.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled)
    }

    /**
     * Only the listener is cleared here, so from now on every callback falls back to the default
     * behaviour; the fragment reference stays.
     */
    fun onDetach() {
        listener = null
    }

    /**
     * Holds the callback from the last onShowFileChooser that ran while a listener was set;
     * nothing in this class clears it.
     */
    var filePathCallback : ValueCallback<Array<Uri>>? = null
    /**
     * This is a weak reference so that the view does not keep the fragment alive; onCreateWindow
     * reads it to find the web view that receives popup URLs.
     */
    protected var fragment : WeakReference<androidx.fragment.app.Fragment>? = null
    protected var listener : ZipWebViewListener? = null
    /**
     * When true, onCreateWindow opens the touched link in an external ACTION_VIEW activity instead
     * of creating a popup.
     */
    var allowExternalLinks : Boolean = false

    /**
     * The listener can cancel the load by throwing WebviewLoadingInterruptedException; with no
     * listener the load always goes ahead.
     */
    override fun loadUrl(url: String) {
        try { listener?.onStartLoading(url) }
        catch (ex: WebviewLoadingInterruptedException) {
            return
        }
        super.loadUrl(url)
    }

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        try { listener?.onStartLoading(url) }
        catch (ex: WebviewLoadingInterruptedException) {
            return
        }
        super.loadUrl(url, additionalHttpHeaders)
    }

    /**
     * The current url may be null here, which is why onStartLoading takes a String?.
     */
    override fun reload() {
        try { listener?.onStartLoading(url) }
        catch (ex: WebviewLoadingInterruptedException) {
            return
        }
        super.reload()
    }

    fun setListener(fragment: androidx.fragment.app.Fragment, listener : ZipWebViewListener) {
        this.fragment = WeakReference(fragment)
        this.listener = listener
    }

    open inner class ZipWebViewClient : WebViewClient() {

        /**
         * If the listener returns true, it has taken the error; false, or no listener, falls
         * through to the default handling.
         */
        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            val stopExecution = listener?.onReceivedSslError(view, handler, error) ?: false
            if(stopExecution) {
                return
            }

            super.onReceivedSslError(view, handler, error)
        }

        /**
         * Fires the WebViewListener to add Injected Listeners for WebView Tracking
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // While a listener is set, it replaces the default handling, and super is not called.
            if(listener != null) {
                listener?.onPageStarted(view, url, favicon)
                return
            }

            super.onPageStarted(view, url, favicon)
        }

        /**
         * Fires the WebViewListener to add Injected Listeners for WebView Tracking
         */
        override fun onPageFinished(view: WebView, url: String) {
            if(listener != null) {
                listener?.onPageFinished(view, url)
                return
            }

            super.onPageFinished(view, url)
        }

        /**
         * Fires the shouldInterceptRequest from WebView Listener
         */
        override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
        ): WebResourceResponse? {
            // A null response from the listener means it did not intercept the request, so the
            // default result is returned.
            val response = listener?.shouldInterceptRequest(view, request)
            return response ?: super.shouldInterceptRequest(view, request)
        }

        /**
         * Lets the listener handle the interception of URLs
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // When a listener exists, its answer is final, and super is not consulted.
            listener?.let {
                return it.shouldOverrideUrlLoading(view, request)
            }

            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Lets the listener handle the interception of URLs
         */
        override fun shouldOverrideUrlLoading(view: WebView, url : String) : Boolean {
            listener?.let {
                return it.shouldOverrideUrlLoading(view, url)
            }

            return super.shouldOverrideUrlLoading(view, url)
        }

        /**
         * Warrants the fact, we need to fall back
         * when it comes to loading events
         */
        override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest,
                error: WebResourceError
        ) {
            // The listener is used only on API 23+ and for main-frame requests; subframe errors go
            // to super.
            listener?.takeIf {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame
            }?.apply {
                try {
                    // The raw error is reported first and the mapped IOResponse second; if either
                    // call throws the interruption exception, reporting stops and super is not
                    // called.
                    onReceivedError(request, error)
                    // For example, code -2 with "net::ERR_INTERNET_DISCONNECTED" maps to
                    // NETWORK_ERROR, but the same description with another code falls to
                    // CONNECTION_ERROR; "net::ERR_FAILED" maps to UNKNOWN_ERROR whatever the code.
                    onReceivedError(when {
                        error.errorCode == -2 && error.description == "net::ERR_INTERNET_DISCONNECTED" -> {
                            IOResponse.NETWORK_ERROR
                        }

                        error.errorCode == -10 && error.description == "net::ERR_UNKNOWN_URL_SCHEME" -> {
                            IOResponse.UNKNOWN_ERROR
                        }

                        error.description == "net::ERR_FAILED" -> {
                            IOResponse.UNKNOWN_ERROR
                        }

                        else -> {
                            IOResponse.CONNECTION_ERROR
                        }
                    })
                } catch (ex: WebviewLoadingInterruptedException) {
                    return
                }
            } ?: let {
                super.onReceivedError(view, request, error)
            }
        }

        /**
         * Warrants the fact, we need to fall back
         * when it comes to loading events
         */
        override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
        ) {
            // The same gating applies as in onReceivedError, but the listener gets no details of
            // the HTTP response.
            listener?.takeIf {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame
            }?.apply {
                onReceivedHttpError()
            } ?: let {
                super.onReceivedHttpError(view, request, errorResponse)
            }
        }
    }

    inner class ZipWebChromeClient(val ctx: Context): WebChromeClient() {
        /**
         * Forwards the loading progress to the listener
         * and notifies it once loading reaches 100
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Every progress step is forwarded, and onFinishLoading is tied to progress reaching
            // 100 rather than to onPageFinished.
            listener?.onPercentageLoading(newProgress)
            if (newProgress == 100) {
                listener?.onFinishLoading()
            }
        }

        /**
         * Hands a temporary ZipWebView to the new window;
         * the URL it is asked to open is loaded in the
         * fragment's web view instead and the temporary
         * view is destroyed.
         */
        @SuppressLint("NewApi")
        override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
        ): Boolean {
            val ctx = view.context
            // If building with the requesting view's context throws, the view is built with the
            // chrome client's ctx on API 23+ and with the outer view's context below that.
            val newWebView = try { ZipWebView(ctx) } catch (ex: Throwable) {
                ZipWebView(
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) this@ZipWebChromeClient.ctx
                    else this@ZipWebView.context
                )
            }

            // The temporary view never gets a listener, and this client replaces the
            // ZipWebViewClient its init installed.
            newWebView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest
                ): Boolean {
                    //This overload is only called from API 24 up,
                    //lower versions are handled in shouldInterceptRequest
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        launchUrlInParentWebView(
                                request.url.toString()
                        )
                    }

                    return super.shouldOverrideUrlLoading(view, request)
                }

                /**
                 * Need to handle shouldInterceptRequest to load Url on the same WebView
                 * that created it. Unlike shouldOverrideUrlLoading(view:, request:)
                 * this method is avail for API 21+, it invokes from background thread
                 * according to official docs
                 */
                override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                    // Below API 24 the request overload above is not invoked, so the first
                    // intercepted request triggers the redirect instead.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        launchUrlInParentWebView(
                                request.url.toString()
                        )
                    }

                    return super.shouldInterceptRequest(view, request)
                }

                private fun launchUrlInParentWebView(url : String) {
                    // Here view is the WebView that asked for the window. The temporary view is
                    // stopped, the URL goes to the fragment's web view when the fragment is still
                    // alive and is an AbstractWebFragment, and the temporary view is then
                    // destroyed even when there is no target.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) view.launchActivityContext {
                        newWebView.stopLoading()
                        (fragment?.get() as? AbstractWebFragment<*>)?.webView?.loadUrl(url)
                        newWebView.destroy()
                    } else {
                        (this@ZipWebChromeClient.ctx as? AbstractActivity)?.launch {
                            newWebView.stopLoading()
                            (fragment?.get() as? AbstractWebFragment<*>)?.webView?.loadUrl(url)
                            newWebView.destroy()
                        }
                    }
                }
            }

            //Incase of external links has been set withinApp
            if (allowExternalLinks) {
                // The hit test extra holds the href of the touched element; when it is null, the
                // normal popup path below runs.
                val href = view.hitTestResult.extra
                if (null != href) {
                    val uri = Uri.parse(href)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    view.context.startActivity(intent)
                    newWebView.destroy()
                    // Returning false tells WebView that no window was created.
                    return false
                }
            }

            //Send the new WebView to the transport
            (resultMsg?.obj as WebViewTransport).webView = newWebView
            resultMsg?.sendToTarget()

            return true
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Returning true claims the chooser for the app; without a listener, false leaves it
            // to WebView's default handling.
            return if(listener != null) {
                this@ZipWebView.filePathCallback = filePathCallback
                listener?.onPickedFile()
                true
            } else false
        }

        override fun onReceivedTitle(view : WebView, title : String?) {
            // Super runs when there is no listener or on API 23+, because takeIf then yields null.
            // Below API 23 with a listener: a title such as "502 Bad Gateway" matches and reports
            // CONNECTION_ERROR, a null title also reports it, and "Home" returns early.
            listener?.apply {
                onReceivedTitle(title)
            }?.takeIf {
                //Below API 23 onReceivedError doesn't notify the listener,
                //so a missing or error-like title counts as a connection error
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            }?.apply {
                title?.let {
                    if (!Regex("error|not available|unavailable|503|504|502|500", RegexOption.IGNORE_CASE)
                            .containsMatchIn(it)) {
                        return
                    }
                }
                onReceivedError(IOResponse.CONNECTION_ERROR)
            } ?: let {
                super.onReceivedTitle(view, title)
            }
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // The listener's boolean is returned only when both the listener and the message are
            // non-null; otherwise super decides.
            return listener?.let {
                consoleMessage?.let { messageLog ->
                    return it.onConsoleMessage(messageLog.message())
                }
                return super.onConsoleMessage(consoleMessage)
            } ?: super.onConsoleMessage(consoleMessage)
        }
    }

    /**
     * Each method mirrors one client event; onStartLoading and both onReceivedError overloads can
     * throw WebviewLoadingInterruptedException to stop the current load or error report.
     */
    interface ZipWebViewListener {

        fun onPageStarted(view: WebView, url: String, favicon: Bitmap?)
        fun onPageFinished(view: WebView, url: String)
        fun onFinishLoading()

        fun onStartLoading(url: String?)
        fun onPercentageLoading(progress: Int)

        /**
         * Return null to let the default request handling proceed.
         */
        fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse?
        fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean
        fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean

        fun onReceivedError(request: WebResourceRequest, error: WebResourceError)
        fun onReceivedError(error: IOResponse)

        fun onReceivedHttpError()
        /**
         * Return true to skip the default SSL error handling.
         */
        fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) : Boolean
        fun onReceivedTitle(title: String?)

        /**
         * The returned value becomes the chrome client's onConsoleMessage result.
         */
        fun onConsoleMessage(message: String) : Boolean

        //Webview picked file callback
        fun onPickedFile()
    }
}
