/*
 * Encodes an error as one pipe-delimited string, type|subtype|message, and reads its parts back.
 * The builders produce three segments, and the readers split on '|' to take the first, second or
 * last segment.
 */
@file:JvmName("ZipSDKExceptionKt")

package co.syvelix.sdk.core.internal.error

import co.syvelix.sdk.core.internal.helper.ext.toUpperCaseDefaultLocale

internal fun ZipSDKInternalError(
    errorType: ErrorType? = null,
    errorSubType: ErrorSubType? = null,
    errorMessage: String
): String {
    return "${errorType?.displayName ?: ErrorType.OTHER_ERROR.displayName}|" +
        "${errorSubType?.displayName ?: ErrorSubType.OTHER.displayName}|" +
        errorMessage
}

internal fun ZipSDKInternalError(ex: ZipSDKException): String {
    return "${ex.errorType.displayName}|${ex.errorSubType.displayName}|" +
        (ex.message ?: ZipSDKException.defaultExternalErrorDescription)
}

/**
 * Upper-casing undoes displayName. valueOf throws IllegalArgumentException when the segment
 * matches no constant.
 */
internal val String.errorType: ErrorType
    get() = ErrorType.valueOf(this.split("|").first().toUpperCaseDefaultLocale())

internal val String.errorSubType: ErrorSubType
    get() = ErrorSubType.valueOf(this.split("|")[1].toUpperCaseDefaultLocale())

internal val String.displayErrorType: String
    get() = this.split("|").first()

internal val String.displayErrorSubType: String
    get() = this.split("|")[1]

/**
 * This takes the last segment, so in "a|b|c|d" it returns "d", not "c|d".
 */
internal val String.errorMessage: String
    get() = this.split("|").last()

/**
 * A message with exactly two pipes is returned unchanged. Any other message has its pipes turned
 * into spaces and gets the default prefix, so "a|b" becomes "other_error|other|a b".
 */
internal fun ZipSDKInternalError(message: String): String {
    return if (message.count { it == '|' } != 2) {
        "${ErrorType.OTHER_ERROR.displayName}|" +
            "${ErrorSubType.OTHER.displayName}|" +
            message.replace('|', ' ')
    } else {
        message
    }
}
