package co.syvelix.view.home.wallet.v2

import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import co.syvelix.util.urlString
import co.syvelix.util.logEvent
import co.syvelix.util.toMap
import co.syvelix.view.home.wallet.isNewWalletAuthLocation
import co.syvelix.view.home.wallet.isNewWalletAuthUrl
import co.syvelix.view.home.wallet.isNewWalletUrl
import co.syvelix.view.home.wallet.newWalletDomain
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment

import java.util.HashMap

import okhttp3.Headers
import okhttp3.Request

class NewWalletWebFragment : ZipBasicNativeWebFragment() {

    /**
     * Set once the IDP redirect has been handled below N, so later new-wallet requests pass
     * through untouched until refreshAction clears it.
     */
    @Volatile
    private var hasIDPVisited = false

    companion object {
        fun getInstance(
            url: String, name: String? = null, trackingPageName: String? = null, trackingLabel: String? = null
        ): NewWalletWebFragment {
            return NewWalletWebFragment().apply {
                this.url = url
                this.name = name.orEmpty()
                this.overridedTrackingPageName = trackingPageName.orEmpty()
                this.overridedTrackingLabel = trackingLabel.orEmpty()
                this.enableBlockingLoaderForDeeplink = false
                this.enableHistoryNavigation = false
                this.enableZipUserAgent = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        logEvent(page = overridedTrackingPageName, action = "close")
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return if (request.isNewWalletAuthUrl) {
            handleNewWalletLoginAboveAndroidM(view, request)
        } else {
            super.shouldOverrideUrlLoading(view, request)
        }
    }

    /**
     * Reloads the auth URL with the Authorization header added, on Android N and above
     * @param view: WebView
     * @param request: WebResourceRequest
     * @return true -> SDK level is N or above and Authorization header added in the request headers
     *         false -> SDK level is BELOW N so the header wouldn't be added
     */
    private fun handleNewWalletLoginAboveAndroidM(view : WebView, request: WebResourceRequest): Boolean {
        // The platform only calls the WebResourceRequest overload of shouldOverrideUrlLoading from
        // N onward; below N the header is added in shouldInterceptRequest instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // requestHeaders may be null, so an empty map is used instead.
            val headerMap = request.requestHeaders ?: HashMap()
            headerMap["Authorization"] = httpModule.apiAuthHeaderString
            view.loadUrl(request.urlString, headerMap)
            isRedirect = false
            true
        } else {
            false
        }
    }

    /**
     * @param view: WebView
     * @param request: WebResourceRequest
     * @return -> SDK level is BELOW N so Cookie and Header would be added with required values
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // Below N, only the first new-wallet request that is not the auth URL is fetched here,
        // before hasIDPVisited is set.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
            && request.isNewWalletUrl && !request.isNewWalletAuthUrl && !hasIDPVisited) {
            handleNewWalletLoginBelowAndroidN(request)
        } else {
            super.shouldInterceptRequest(view, request)
        }
    }

    /**
     * SDK level is BELOW N so Cookie and Header would be added with required values
     * Here, a separate Okhttp client is constructed with redirects disabled
     * After that redirect location (IDP URL) is taken and, if it matches the new wallet auth location,
     * hasIDPVisited is set to true
     * And Authorization header and cookie if available is added in the header list and safeLoadUrl is called
     * @param request: WebResourceRequest
     * @return null -> the request failed
     *         failure response -> returned in place of the original response
     */
    private fun handleNewWalletLoginBelowAndroidN(request : WebResourceRequest): WebResourceResponse? {
        return try {
            val headerMap = request.requestHeaders
            // Redirects are turned off so the IDP "location" header can be read rather than
            // followed.
            val client = httpModule.webViewHttpClient.newBuilder().followRedirects(false).build()
            // This uses the fragment's url, not the intercepted request's URL.
            val httpRequest = Request.Builder().headers(Headers.of(headerMap)).url(url).build()
            val idpResponse = client.newCall(httpRequest).execute()
            // Only headers and the request are read below, so the body can be released now.
            idpResponse.close()
            val redirectUrl = idpResponse.header("location").orEmpty()
            if (redirectUrl.isNewWalletAuthLocation) {
                val cookie = idpResponse.header("set-cookie")
                var targetPage = newWalletDomain
                targetPage += redirectUrl
                cookie?.let {
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.setCookie(newWalletDomain, it)
                    cookieManager.flush()
                }
                val headers = idpResponse.request().headers().toMap().toMutableMap()
                headers.put("Authorization", httpModule.apiAuthHeaderString!!)
                cookie?.let {
                    // Only the name=value pair before the first ';' is sent: "sid=1; Path=/"
                    // becomes "sid=1".
                    headers.put("cookie", cookie.split(";").firstOrNull().orEmpty())
                }
                // Set before loading so the reload's requests are not intercepted again.
                hasIDPVisited = true
                this.safeLoadUrl(targetPage, headers)
            }
            // Every path without an exception returns the failure response, whether or not the
            // location matched.
            buildFailureResponse()
        } catch (e: Exception) {
            // Returning null lets the WebView load the request itself.
            null
        }
    }

    override fun refreshAction() {
        // Cleared so the next load repeats the IDP step below N.
        hasIDPVisited = false
        super.refreshAction()
    }
}
