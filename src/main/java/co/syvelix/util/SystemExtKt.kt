/*
 * Device and platform helpers: identifiers, OS version checks, manufacturer checks, and Google Pay
 * install, launch and default-payment lookups. Device values come from Build and Settings, and app
 * values come from ZipApp.context. The advertising ID is exposed as an RxJava Single that does its
 * work on the io scheduler. deviceInfo builds its JSON once, on first read.
 */
@file:JvmName("SystemExtKt")

package co.syvelix.util

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcManager
import android.nfc.cardemulation.CardEmulation
import android.os.Build
import android.provider.Settings

import co.syvelix.BuildConfig
import co.syvelix.ZipApp

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

const val platformName = "android"

@SuppressLint("HardwareIds")
fun getAndroidId(): String {
    return Settings.Secure.getString(ZipApp.context.contentResolver, Settings.Secure.ANDROID_ID)
}

/**
 * Yields "MANUFACTURER/MODEL" from Build, for example "Google/Pixel".
 */
fun getDeviceIdentifier(): String {
    return android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL
}

/**
 * Builds a new Single on each read. The lookup runs on the io scheduler when subscribed, and an
 * empty ID is emitted only if building the Single throws.
 */
val advertisingIdObservable: Single<String>
    get() {
        val onSubscribe = try {
            Single.fromCallable {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ZipApp.context)
                adInfo.id
            }
                .subscribeOn(Schedulers.io())
        } catch (e: Exception) {
            null
        }

        return onSubscribe ?: Single.just("")
    }

/**
 * Pads releases that have only one part, so "10" becomes "10.0" while "8.1" is kept.
 */
fun getOsVersion(): String {
    return if (android.os.Build.VERSION.RELEASE.contains(".")) {
        android.os.Build.VERSION.RELEASE
    } else {
        "${android.os.Build.VERSION.RELEASE}.0"
    }
}

val osVersionLessThanAndroidN get() = android.os.Build.VERSION.SDK_INT < 24

fun isGooglePixelDevice(): Boolean {
    return android.os.Build.MANUFACTURER.equals("Google", ignoreCase = true) &&
            android.os.Build.MODEL.startsWith("Pixel", ignoreCase = true)
}

/**
 * Unlike isGooglePixelDevice, counts only the exact models "Pixel" and "Pixel XL".
 */
fun isGooglePixelOneDevice(): Boolean {
    return android.os.Build.MANUFACTURER.equals("Google", ignoreCase = true) &&
            (android.os.Build.MODEL.equals("Pixel", ignoreCase = true) || android.os.Build.MODEL.equals("Pixel XL", ignoreCase = true))
}

fun isXiaomiDevice() = android.os.Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)

/**
 * Any installed package resolves. Only NameNotFoundException maps to false, and other exceptions
 * propagate.
 */
fun Context.isAppInstalled(packageName: String): Boolean = try {
    packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

const val googlePayPackageName = "com.google.android.apps.walletnfcrel"

fun Context.isGooglePayInstalled() = isAppInstalled(googlePayPackageName)

const val googlePayPlayStoreUrl = "http://play.google.com/store/apps/details?id=$googlePayPackageName"
fun Context.visitGooglePayInPlayStore() = openUriInBrowser(googlePayPlayStoreUrl)

const val googlePayServiceName = "com.google.android.gms.tapandpay.hce.service.TpHceService"
/**
 * Returns true only when the NFC manager and default adapter exist and card emulation reports the
 * Google Pay HCE service as the default for payments. Every failure path ends in false.
 */
fun Context.isGooglePayDefaultNFC(): Boolean {
    // Class-based service lookup needs API 23; older versions resolve the service by its name.
    val nfcManager: NfcManager? = try {
        if (Build.VERSION.SDK_INT >= 23) {
            applicationContext.getSystemService(NfcManager::class.java)
        } else {
            systemServiceNames[NfcManager::class]?.let { applicationContext.getSystemService(it) } as? NfcManager
        }
    } catch (e: ClassNotFoundException) {
        null
    }
    val nfcAdapter = nfcManager?.defaultAdapter
    return nfcAdapter?.let {
        val info = ComponentName("com.google.android.gms", googlePayServiceName)
        try {
            val cardEmulation = CardEmulation.getInstance(nfcAdapter)
            cardEmulation.isDefaultServiceForCategory(info, CardEmulation.CATEGORY_PAYMENT)
        } catch (e: Exception) {
            null
        }
    } ?: false
}

/**
 * Opens Google Pay when it has a launch intent, otherwise its Play Store page.
 */
fun Context.launchGooglePayApp() = packageManager.getLaunchIntentForPackage(googlePayPackageName)?.let {
    startActivity(it)
} ?: visitGooglePayInPlayStore()

/**
 * Built once on first access. A JSON failure leaves it null for the rest of the process lifetime.
 */
val deviceInfo: String? by lazy {
    try {
        JSONObject().apply {
            put("os", co.syvelix.util.platformName)
            put("appName", ZipApp.context.getString(co.syvelix.R.string.app_name))
            put("appVersion", BuildConfig.VERSION_NAME)
        }.toString()
    } catch (e: Exception) {
        null
    }
}
