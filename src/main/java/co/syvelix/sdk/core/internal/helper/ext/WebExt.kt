/*
 * Opens a URL either in a Chrome Custom Tab or through a plain ACTION_VIEW intent. The custom tab
 * is used only when the caller asks for it and WebUtils finds a package with Custom Tabs support.
 * Callers without an activity context must pass `useNewTaskFlag`.
 */
package co.syvelix.sdk.core.internal.helper.ext

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import co.syvelix.sdk.core.R

/**
 * Prefers a custom tab and adds no NEW_TASK flag, so the receiver should be an activity context.
 */
internal fun Context.openUriInInternalBrowser(url: String) {
    zipSDKLogger.verbose("launching web browser with url - $url")
    openUriInBrowser(url, true, false)
}

internal fun Context.openUriInBrowser(url: String, useCustomTab: Boolean = false, useNewTaskFlag: Boolean = false) {
    openUriInBrowser(Uri.parse(url), useCustomTab, useNewTaskFlag)
}

internal fun Context.openUriInBrowser(uri: Uri, useCustomTab: Boolean = false, useNewTaskFlag: Boolean = false) {
    // URIs with no host, such as relative paths, are dropped silently.
    if (uri.host.isNullOrEmpty()) return

    with(this) {

        if (WebUtils.supportChromeCustomTab(this) && useCustomTab) {

            CustomTabsIntent.Builder().run {
                enableUrlBarHiding()
                // `build()` is the last expression, so `run` yields the CustomTabsIntent that
                // `also` and `launchUrl` act on.
                setToolbarColor(ContextCompat.getColor(this@openUriInBrowser, R.color.co_syvelix_zipNavy)).build()

            }.also {
                // Starting an activity from a non-activity context needs NEW_TASK.
                if (useNewTaskFlag) it.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.launchUrl(this, uri)

        } else {

            // The fallback needs a handler for ACTION_VIEW; if none exists, the error is logged
            // and the user sees a toast instead of a crash.
            try {
                Intent(Intent.ACTION_VIEW, uri).apply {
                    if (useNewTaskFlag)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(this)
                }
            } catch (e: ActivityNotFoundException) {
                e.logThrowable(true)
                applicationContext.toast("You don't have any browser to open the web page.")
            }
        }
    }
}
