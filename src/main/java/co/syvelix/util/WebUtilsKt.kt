/*
 * Opens web pages and checks URLs and connectivity. A string URL is parsed and passed to the Uri
 * overload. That overload uses a Chrome Custom Tab when one is requested and a supporting browser
 * package exists, and a plain VIEW intent otherwise. isConnectableUrl adds a scheme when needed,
 * matches the web URL pattern, then tries a real connection.
 */
@file:JvmName("WebUtilsKt")

package co.syvelix.util

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.util.Patterns
import android.webkit.URLUtil
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent

import co.syvelix.R
import co.syvelix.ZipApp

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

fun Context.openUriInInternalBrowser(url: String) = openUriInBrowser(url, true)

fun Context.openUriInBrowser(url: String, useCustomTab: Boolean = false, useNewTaskFlag: Boolean = false) {
    val uri = Uri.parse(url)
    openUriInBrowser(uri, useCustomTab, useNewTaskFlag)
}

fun Context.openUriInBrowser(uri: Uri, useCustomTab: Boolean = false, useNewTaskFlag: Boolean = false) {
    // Uris without a host, such as mailto links, return here with no intent sent.
    if (uri.host.isNullOrEmpty()) {
        return
    }

    // A browser package found by WebUtils is cached, so later calls skip the package query.
    if (WebUtils.supportChromeCustomTab(this) && useCustomTab) {
        val builder = CustomTabsIntent.Builder()
        builder.enableUrlBarHiding()
        // Fall back to the default color scheme if the attribute can't be resolved.
        try {
            builder.setToolbarColor(colorAttr(R.attr.colorPrimary))
        } catch (ignored: Exception) {
        }

        val customTabsIntent = builder.build()
        // Required when this context is not an Activity, since such contexts can only start
        // activities in a new task.
        if (useNewTaskFlag) {
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        customTabsIntent.launchUrl(this, uri)
    } else {
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (useNewTaskFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (actNotFoundException: ActivityNotFoundException) {
            logNonFatalException(actNotFoundException)
            if (this !is Application) {
                Toast.makeText(
                       this,
                       "You don't have any browser to open the web page.",
                       Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}

fun isNetworkDisconnected(): Boolean {
    val context = ZipApp.context.applicationContext
    val connectivityManager = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getSystemService(ConnectivityManager::class.java)
        } else {
            // Below API 23, the service name is looked up by class; an unmapped class yields null.
            systemServiceNames[ConnectivityManager::class]?.let { context.getSystemService(it) } as? ConnectivityManager
        }
    } catch (e: ClassNotFoundException) {
        null
    }
    // A missing service gives false; only a present service without a connected active network
    // gives true.
    return connectivityManager != null && connectivityManager.activeNetworkInfo?.isConnected != true
}

fun String.isJavascriptURL(): Boolean = this.startsWith("javascript:", true)

fun String.toConnectableUrl(): String = if (URLUtil.isNetworkUrl(this)) this else "http://$this"

@Suppress("NestedBlockDepth")
fun String.isConnectableUrl(): Boolean {
    var urlConnection: URLConnection? = null
    val connectableUrl = this.toConnectableUrl()
    if (!Patterns.WEB_URL.matcher(connectableUrl).matches()) return false

    return try {
        urlConnection = URL(connectableUrl).openConnection()
        // Network I/O with a one-second connect timeout, which Android rejects on the main thread.
        urlConnection.connectTimeout = 1000
        urlConnection.connect()
        true
    } catch (eEx: Exception) {
        false
    } finally {
        (urlConnection as? HttpURLConnection)?.disconnect()
    }
}
