package co.syvelix.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION

class WebUtils {
    companion object {
        private const val TAG = "CustomTabLauncher"        // Package name for the Chrome channel the client wants to connect to. This depends on the channel name.
        // Stable = com.android.chrome
        // Beta = com.chrome.beta
        // Dev = com.chrome.dev
        private var mPackageNameToUse: String? = null

        /**
         * When several packages support Custom Tabs, they are checked in this order.
         */
        private var STABLE_PACKAGE = "com.android.chrome"
        private var BETA_PACKAGE = "com.chrome.beta"
        private var DEV_PACKAGE = "com.chrome.dev"
        private var LOCAL_PACKAGE = "com.google.android.apps.chrome"

        /**
         * True when some installed app handles both web links and the Custom Tabs service.
         */
        fun supportChromeCustomTab(context: Context): Boolean {
            return supportChromeCustomTab(getPackageName(context))
        }

        /**
         * @param context [Context] to use for accessing [PackageManager].
         * @return The package name recommended to use for connecting to custom tabs related components.
         */
        private fun getPackageName(context: Context): String? {
            // Only a found package is cached; a null result repeats the package query on every
            // call.
            if (mPackageNameToUse != null) return mPackageNameToUse

            // Get default VIEW intent handler that can view a url.
            val activityIntent = Intent(
                Intent.ACTION_VIEW, Uri.parse("https://www.google.com")
            )

            // Get all apps that can handle VIEW intents.
            val pm = context.packageManager
            // The URL is never opened; it only lists apps that can view web links.
            val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
            val packagesSupportingCustomTabs: MutableList<String> = ArrayList()
            for (info in resolvedActivityList) {
                val serviceIntent = Intent()
                serviceIntent.action = ACTION_CUSTOM_TABS_CONNECTION
                serviceIntent.setPackage(info.activityInfo.packageName)
                // Check if this package also resolves the Custom Tabs service.
                if (pm.resolveService(serviceIntent, 0) != null) {
                     packagesSupportingCustomTabs.add(info.activityInfo.packageName)
                }
            }

            // Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
            // and service calls.
            mPackageNameToUse = if (packagesSupportingCustomTabs.isEmpty()) {
                 null
            } else if (packagesSupportingCustomTabs.size == 1) {
                packagesSupportingCustomTabs[0]
            } else if (packagesSupportingCustomTabs.contains(STABLE_PACKAGE)) {
                 STABLE_PACKAGE
            } else if (packagesSupportingCustomTabs.contains(BETA_PACKAGE)) {
                 BETA_PACKAGE
            } else if (packagesSupportingCustomTabs.contains(DEV_PACKAGE)) {
                 DEV_PACKAGE
            } else if (packagesSupportingCustomTabs.contains(LOCAL_PACKAGE)) {
                 LOCAL_PACKAGE
            } else
                null
            return mPackageNameToUse
        }

        private fun supportChromeCustomTab(packageName: String?): Boolean {
            return packageName != null
        }
    }
}
