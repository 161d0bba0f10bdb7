/*
 * Decides whether stored timestamps have aged past fixed durations, and holds related timeout
 * constants. Every check goes through isOverTimeout, which compares a past timestamp with either
 * the time since boot or the wall clock. Each timestamp must be compared with the same clock it
 * was recorded with, or the difference is meaningless. A timestamp equal to
 * APP_TIMESTAMP_UNINITIALIZED always counts as timed out.
 */
package co.syvelix.service.timeout

import android.os.SystemClock
import co.syvelix.data.preferences.AppPreferences
import co.syvelix.data.preferences.SecurePreferences
import co.syvelix.data.preferences.UserPreferences

const val APP_TIMESTAMP_UNINITIALIZED = -1L

fun isOverTimeout(pastTimestamp: Long, timeoutDuration: Long, useTimeSinceBoot: Boolean): Boolean {
    val currentTimestamp = if (useTimeSinceBoot) {
        SystemClock.elapsedRealtime()
    } else {
        System.currentTimeMillis()
    }
    // The comparison is strict. For example, past 1000 and now 601000 with a timeout of 600000
    // gives 600000, which is not over; now 601001 is over.
    return pastTimestamp == APP_TIMESTAMP_UNINITIALIZED || (currentTimestamp - pastTimestamp) > timeoutDuration
}

// Triggers update check every 3 days
const val APP_UPDATE_TRIGGER_TIMEOUT_MS = 1000L * 60 * 60 * 24 * 3
fun isOverLastAppUpdateCheckTimeout(): Boolean = isOverTimeout(AppPreferences.lastUpdateCheckTimestamp, APP_UPDATE_TRIGGER_TIMEOUT_MS, false)

// Lock user after 10 mins
const val PIN_LOCK_TIMEOUT_MS = 1000L * 60 * 10
fun isOverPinTimeout(): Boolean = isOverTimeout(SecurePreferences.appBackgroundElapsedRealtime, PIN_LOCK_TIMEOUT_MS, true)

// Reset the user pin attempt counter
const val PIN_FAILED_ATTEMPTS_RESET_TIMEOUT_MIN = 20
const val PIN_FAILED_ATTEMPTS_RESET_TIMEOUT_MS = 1000L * 60 * PIN_FAILED_ATTEMPTS_RESET_TIMEOUT_MIN
/**
 * The limit comes from the stored SecurePreferences.pinResetTimeout, not from
 * PIN_FAILED_ATTEMPTS_RESET_TIMEOUT_MS.
 */
fun isOverPinFailedAttemptsResetTimeout(): Boolean = isOverTimeout(SecurePreferences.pinFirstFailedAttemptTimestamp, SecurePreferences.pinResetTimeout, true)

// Recreate WebView from init after 20 mins (time since boot)
const val APP_FORCE_REFRESH_TIMEOUT_MS: Long = 1000L * 60 * 20
private var webViewCreationTimestamp: Long = APP_TIMESTAMP_UNINITIALIZED
/**
 * Setting false records the current boot-relative time, so the getter stays false until 20 minutes
 * pass.
 */
var shouldRecreateWebView: Boolean
    // Forces a recreation by resetting the timestamp to APP_TIMESTAMP_UNINITIALIZED, which isOverTimeout treats as timed out
    set(forceRecreate) { webViewCreationTimestamp = if (forceRecreate) APP_TIMESTAMP_UNINITIALIZED else SystemClock.elapsedRealtime() }
    get() = isOverTimeout(webViewCreationTimestamp, APP_FORCE_REFRESH_TIMEOUT_MS, true)

// Timeout while confirming a purchase
const val CONFIRM_PURCHASE_TIMEOUT_S: Long = 30
const val INSTORE_BACKGROUND_POLLING_TIMEOUT_MS = 60_000

const val SHOP_TZ_TILE_INTERACTION_TIMEOUT_MS: Long = 1000L * 60 * 60 * 24 * 14
fun isOverShopTapAndZipTileInteractionTimeout() = isOverTimeout(UserPreferences.lastShopTapAndZipTileInteractionTimestamp, SHOP_TZ_TILE_INTERACTION_TIMEOUT_MS, false)

const val OCR_VERIFICATION_RESULT_TIMEOUT_S = 30L

fun Long.toMinuteString(): String {
    // The receiver is in seconds, and hours are folded into minutes: 3725 gives (1 * 60 + 125 /
    // 60) = 62 minutes and 5 seconds, so "62:05".
    return String.format("%02d:%02d", (this / 3600) * 60 + (this % 3600) / 60, this % 60)
}
