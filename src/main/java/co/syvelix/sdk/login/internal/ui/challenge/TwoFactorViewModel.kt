package co.syvelix.sdk.login.internal.ui.challenge

// the time interval (millis) by which the number of unsuccessful API attempts for Zip verification challenge are reset
internal const val CHALLENGE_API_ATTEMPTS_RESET_INTERVAL_MILLISECONDS = 20 * 60 * 1000 // minutes * seconds * millis
/**
 * Sends allowed per reset interval; remaining is this minus tried.
 */
const val CHALLENGE_API_MAX_ATTEMPTS = 3
