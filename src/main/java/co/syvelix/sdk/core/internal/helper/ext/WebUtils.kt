package co.syvelix.sdk.core.internal.helper.ext

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.browser.customtabs.CustomTabsService

import java.util.ArrayList

internal class WebUtils {

    companion object {
        private const val TAG = "CustomTabLauncher"
        // Ignore IllegalHungarianNotation in this particular context
        @SuppressWarnings("IllegalHungarianNotation")
        private var mPackageNameToUse: String? = null

        // Name of the stable non suffix package
        private const val STABLE_PACKAGE = "com.android.chrome"

        // Name of the Beta channel
        private const val BETA_PACKAGE = "com.chrome.beta"

        // Name of the dev channel
        private const val DEV_PACKAGE = "com.chrome.dev"

        // Name of the local build
        private const val LOCAL_PACKAGE = "com.google.android.apps.chrome"

        /**
         * A found package is cached for the process, but a null result is not, so devices without
         * support query the package manager on every call.
         */
        private fun getPackageName(context: Context): String? {
            if (mPackageNameToUse != null) {
                return mPackageNameToUse
            }

            // Any web URL serves to list installed browsers; only the resolving packages matter.
            val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"))

            val pm = context.packageManager
            // Get default VIEW intent handler that can view a web URL.
            val resolveInfos = pm.queryIntentActivities(activityIntent, 0)
            val packagesSupportingCustomTabs: MutableList<String> = ArrayList()
            for (info in resolveInfos) {
                val serviceIntent = Intent()
                serviceIntent.action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
                serviceIntent.setPackage(info.activityInfo.packageName)
                // Check if this package also resolves the Custom Tabs service.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName)
                }
            }
            when {
                // A single supporting package wins outright. With several, the order is stable,
                // beta, dev, then local. Several with none of these leaves null, so custom tabs
                // count as unsupported.
                packagesSupportingCustomTabs.isEmpty() -> {
                    mPackageNameToUse = null
                }
                packagesSupportingCustomTabs.size == 1 -> {
                    mPackageNameToUse = packagesSupportingCustomTabs[0]
                }
                packagesSupportingCustomTabs.contains(STABLE_PACKAGE) -> {
                    mPackageNameToUse = STABLE_PACKAGE

                }
                packagesSupportingCustomTabs.contains(BETA_PACKAGE) -> {
                    mPackageNameToUse = BETA_PACKAGE

                }
                packagesSupportingCustomTabs.contains(DEV_PACKAGE) -> {
                    mPackageNameToUse = DEV_PACKAGE

                }
                packagesSupportingCustomTabs.contains(LOCAL_PACKAGE) -> {
                    mPackageNameToUse = LOCAL_PACKAGE
                }
            }
            return mPackageNameToUse
        }

        /**
         * Check if current device can support the chrome custom tab or not
         */
        internal fun supportChromeCustomTab(context: Context): Boolean =
            supportChromeCustomTab(getPackageName(context))

        /**
         * Check if current device can support the chrome custom tab or not
         */
        private fun supportChromeCustomTab(packageName: String?): Boolean = packageName != null
    }

}
