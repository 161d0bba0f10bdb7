package co.syvelix.sdk.core.internal.helper.ext

import java.util.Locale

/**
 * The default, and only, [Locale] that is uses in the SDK internal helpers like [String.toUpperCaseDefaultLocale].
 * Prefer to use the helpers to convert and the SDK to ensure the same.
 */
internal val zipSDKDefaultLocale: Locale = Locale.US

/**
 * The fixed US locale keeps case mapping the same on every device, e.g. "I" lowercases to "i" even
 * under a Turkish default locale.
 */
internal fun String.toLowerCaseDefaultLocale() =
    lowercase(zipSDKDefaultLocale)

internal fun String.toUpperCaseDefaultLocale() =
    uppercase(zipSDKDefaultLocale)
