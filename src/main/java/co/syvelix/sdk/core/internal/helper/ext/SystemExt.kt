/*
 * Gathers device and host-app facts for analytics and looks up Android system services.
 * createZipSDKAppAnalyticData combines cached build values with per-call lookups of the app label,
 * version, Android ID, carrier and locale. The ID and carrier fall back to "unknown" when their
 * lookup throws or yields null, while package-info failures propagate.
 */
package co.syvelix.sdk.core.internal.helper.ext

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.inputmethod.InputMethodManager
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticAppData
import java.util.Locale
import java.util.UUID

private val osVersion = Build.VERSION.RELEASE

/**
 * Avoids repeating the manufacturer: "Foo" with model "Foo 5" yields "Foo 5", and with model "5"
 * also yields "Foo 5".
 */
private val deviceModel by lazy {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    if (model.startsWith(manufacturer)) {
        model
    } else {
        "$manufacturer $model"
    }
}

/**
 * This name lookup is used only below API 23, so there just these four classes resolve.
 */
internal val systemServiceNames = mapOf(
    ActivityManager::class to Context.ACTIVITY_SERVICE,
    ConnectivityManager::class to Context.CONNECTIVITY_SERVICE,
    InputMethodManager::class to Context.INPUT_METHOD_SERVICE,
    TelephonyManager::class to Context.TELEPHONY_SERVICE,
)

/**
 * Always queries the application context; a result that is not a T becomes null, as does a
 * ClassNotFoundException.
 */
internal inline fun <reified T : Any> Context.systemService(): T? = try {
    applicationContext.run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getSystemService(T::class.java)
        } else {
            systemServiceNames[T::class]?.let(::getSystemService)
        }
    } as? T?
} catch (_: ClassNotFoundException) {
    null
}

/**
 * True only when a ConnectivityManager exists and has no connected active network; without the
 * manager it answers false.
 */
internal fun isNetworkDisconnected(): Boolean =
    ZipSDKContext.appContext.systemService<ConnectivityManager>()?.let {
        val activeNetworkInfo = it.activeNetworkInfo
        (activeNetworkInfo == null || !activeNetworkInfo.isConnected)
    } ?: false

internal fun Context.createZipSDKAppAnalyticData(): ZipSDKAnalyticAppData =
    ZipSDKAnalyticAppData(
        merchantApp = getAppName(),
        merchantAppVersion = getAppVersionName(),
        androidVersion = osVersion,
        deviceModel = deviceModel,
        deviceId = getAndroidId(),
        carrier = getCarrier(),
        languagePreference = Locale.getDefault().language,
        country = Locale.getDefault().country
    )

private fun Context.getAndroidId(): String {
    return tryOrNull {
        Settings.System.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )
    } ?: "unknown"
}

private fun Context.getAppPackageInfo(): PackageInfo =
    packageManager.getPackageInfo(packageName, 0)

private fun Context.getAppVersionName(): String = getAppPackageInfo().versionName

/**
 * The package manager resolves the label whether it is a string resource or a literal.
 */
private fun Context.getAppName(): String =
    getAppPackageInfo().applicationInfo.loadLabel(packageManager).toString()


internal fun generateUUID(): String = UUID.randomUUID().toString()

/**
 * Only a null operator name or a thrown error gives "unknown"; a blank name is returned as is.
 */
private fun Context.getCarrier(): String = tryOrNull {
    systemService<TelephonyManager>()?.networkOperatorName
} ?: "unknown"
