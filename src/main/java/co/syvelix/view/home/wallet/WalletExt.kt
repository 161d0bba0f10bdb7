/*
 * Classifies URLs for the wallet web views by host prefix and path, and supplies a force-refresh
 * handler for the new wallet's cookies. The host strings come from app resources through
 * ZipApp.context, so the context must be ready before any of these run. The checks against the new
 * wallet domain all start from the lazily read newWalletDomain, while the zip_pay, zip_money and
 * OIDC checks read their resource on each call.
 */
package co.syvelix.view.home.wallet

import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.urlString
import co.syvelix.view.base.AppForceRefreshManager

/**
 * Read from resources once, on first access; later prefix checks append paths to this value.
 */
val newWalletDomain: String by lazy {
  ZipApp.context.getString(R.string.zip_wallet_api_v3_host)
}
val newWalletAppForceRefreshHandler: AppForceRefreshManager.Handler by lazy {
    object : AppForceRefreshManager.Handler {
        /**
         * Writes an empty cookie string for the wallet host, then flushes the cookie store to
         * persistent storage.
         */
        override fun onForceRefresh() {
            val cookieManager = CookieManager.getInstance()
            val baseUrl = ZipApp.context.getString(R.string.zip_wallet_api_v3_host)
            cookieManager.setCookie(baseUrl, "")
            cookieManager.flush()
        }

        override val identifier: String
            get() = "new_wallet_cookies_handler"
    }
}

val WebResourceRequest.isWalletUrl: Boolean get() = url.toString().isWalletUrl

/**
 * Needs both a matching host prefix and one of three path fragments, so a zip_pay host URL ending
 * in /home returns false.
 */
val String.isWalletUrl: Boolean
    get() {
        val isWalletHost = startsWith(ZipApp.context.getString(R.string.zip_pay_host)) ||
                startsWith(ZipApp.context.getString(R.string.zip_money_host))
        val isWalletPath =
            contains("/wallet/") || contains("/approved") || contains("/origination")

        return isWalletHost && isWalletPath
    }

fun isIDPSignInUrl(url: String): Boolean = url.contains(ZipApp.context.getString(R.string.oidc_host, "/sign-in"), true)

/**
 * Any URL containing the OIDC host plus "/" passes, so sign-in URLs from isIDPSignInUrl also pass;
 * both checks ignore case, unlike the prefix check below.
 */
fun isIDPAutoSignInRedirectUrl(url: String): Boolean = url.contains(ZipApp.context.getString(R.string.oidc_host, "/"), true)

fun String.getStartWithIDPHost(): Boolean = startsWith(ZipApp.context.getString(R.string.oidc_host, ""))

val WebResourceRequest.startWithIDPAutoSignInHost: Boolean get() = urlString.getStartWithIDPHost()

/**
 * Checks only the path prefix without the domain, unlike isNewWalletAuthUrl.
 */
val String.isNewWalletAuthLocation: Boolean
    get() = startsWith(ZipApp.context.getString(R.string.zip_wallet_api_v3_oidc_path))

fun String.isNewWalletAuthUrl(): Boolean =
    startsWith(newWalletDomain + ZipApp.context.getString(R.string.zip_wallet_api_v3_oidc_path))

fun String.isNewWalletUnlockUrl(): Boolean =
    this.startsWith(newWalletDomain + "/unlock-account")

/**
 * A bare prefix match, so auth and unlock URLs under the domain also return true.
 */
fun String.isNewWalletUrl(): Boolean =
    this.startsWith(newWalletDomain)

val WebResourceRequest.isNewWalletAuthUrl: Boolean get() = url.toString().isNewWalletAuthUrl()

val WebResourceRequest.isNewWalletUrl: Boolean get() = url.toString().isNewWalletUrl()
