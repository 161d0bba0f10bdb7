/*
 * Context extensions for device services and screen size. Clipboard copy and a short vibration
 * look up their system service with an API-level fallback. The screen helpers read DisplayMetrics
 * in pixels or density-independent units to decide whether the screen counts as small.
 */
package co.syvelix.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.DisplayMetrics
import org.jetbrains.anko.windowManager

fun Context.copyToClipboard(label: String, text: String): ClipboardManager? {
    // Looks the service up on the application context; pre-M falls back to the service name map
    val clipboardManager: ClipboardManager? = try {
        val appContext = applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            appContext.getSystemService(ClipboardManager::class.java)
        else
            systemServiceNames[ClipboardManager::class]?.let { appContext.getSystemService(it) } as? ClipboardManager
    } catch (e: ClassNotFoundException) {
        null
    }
    // Returns the manager after copying, or null when no service was found, in which case nothing
    // is copied.
    return clipboardManager
        ?.apply { setPrimaryClip(ClipData.newPlainText(label, text)) }
}

fun Context.vibrate() {
    // Looks the service up on the application context; pre-M falls back to the service name map
    val vibrator: Vibrator? = try {
        val appContext = applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            appContext.getSystemService(Vibrator::class.java)
        else
            systemServiceNames[Vibrator::class]?.let { appContext.getSystemService(it) } as? Vibrator
    } catch (e: ClassNotFoundException) {
        null
    }
    vibrator?.let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // A 100 ms one-shot at default amplitude on O and later. Older versions use the
            // duration-only call.
            it.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        else it.vibrate(100)
    }
}

fun Context.getScreenWidthPx(): Int =
    with(DisplayMetrics()) {
        // Fills the fresh metrics object from the default display before its width is read.
        this@getScreenWidthPx.windowManager.defaultDisplay.getMetrics(this)
        this.widthPixels
    }

val Context.screenHeightPx: Int
    get() = with(DisplayMetrics()) {
        this@screenHeightPx.windowManager.defaultDisplay.getMetrics(this)
        this.heightPixels
    }

/**
 * Divides pixels by density and truncates, so 1920 px at density 3.0 gives 640 dp.
 */
val Context.screenHeightDp: Int
    get() = this.resources.displayMetrics.let {
        (it.heightPixels / it.density).toInt()
    }

private const val SMALL_SCREEN_HEIGHT_DP = 640

/**
 * Heights of 640 dp or less count as small, so the 1920 px at 3.0 example is small.
 */
fun Context.isSmallScreenSize(): Boolean = this.screenHeightDp <= SMALL_SCREEN_HEIGHT_DP
