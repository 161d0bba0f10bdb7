@file:JvmName("IdpLoggingConnectionBuilderKt")

package co.syvelix.auth

/**
 * Header names are added by IdpLoggingConnectionBuilder to identity-provider requests.
 */
internal const val ZIPAPP_LOGID_HEADER = "X-ZipApp-LogID"

internal const val ZIPAPP_TIMESTAMP_HEADER = "X-ZipApp-Timestamp"

// Refresh token -> time its refresh request was started
val tokenRefreshTimestamps = mutableMapOf<String, String>()
