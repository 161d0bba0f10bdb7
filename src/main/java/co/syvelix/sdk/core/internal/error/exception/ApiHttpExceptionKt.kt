/*
 * Classifies HTTP error responses. A body that parses as an AuthError makes the type AUTH_ERROR;
 * any other body, including null, makes it API_ERROR. The subtype and message then follow from
 * that type and the status code. Every resolver parses the body again on its own.
 */
@file:JvmName("ApiHttpExceptionKt")

package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.internal.data.model.api.error.ApiError
import co.syvelix.sdk.core.internal.data.model.api.error.AuthError
import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKException
import java.net.HttpURLConnection as HTTP

/**
 * Any parsing exception is caught and turned into null, so a malformed or non-JSON body counts as
 * no AuthError.
 */
internal fun String.asAuthError(): AuthError? {
    return runCatching {
        AuthError.fromJsonSerializedString(this)
    }.getOrNull()
}

internal fun String.asApiError(): ApiError? {
    return runCatching {
        ApiError.fromJsonSerializedString(this)
    }.getOrNull()
}

private fun isInvalidGrant(rawResponseString: String?): Boolean =
    rawResponseString?.asAuthError()?.error == "invalid_grant"

internal fun resolveErrorType(rawResponseString: String?): ErrorType =
    if (rawResponseString?.asAuthError() != null) {
        ErrorType.AUTH_ERROR
    } else {
        ErrorType.API_ERROR
    }

internal fun resolveErrorSubType(statusCode: Int, rawResponseString: String?): ErrorSubType =
    when (resolveErrorType(rawResponseString)) {
        ErrorType.API_ERROR -> {
            when (statusCode) {
                HTTP.HTTP_BAD_REQUEST -> ErrorSubType.API_INVALID_REQUEST
                HTTP.HTTP_UNAUTHORIZED -> {
                    // check if the 401 api error is a challenge
                    rawResponseString?.asApiError()?.challenge?.let {
                        ErrorSubType.API_CHALLENGE_REQUIRED
                    } ?: run {
                        ErrorSubType.API_UNAUTHORISED
                    }
                }
                HTTP.HTTP_FORBIDDEN -> ErrorSubType.API_FORBIDDEN
                // HttpURLConnection defines no constant for 429 Too Many Requests, so the number
                // is written directly.
                429 -> ErrorSubType.API_TOO_MANY_REQUESTS
                HTTP.HTTP_INTERNAL_ERROR -> ErrorSubType.API_INTERNAL_SERVER
                HTTP.HTTP_BAD_GATEWAY -> ErrorSubType.API_BAD_GATEWAY
                HTTP.HTTP_UNAVAILABLE -> ErrorSubType.API_SERVICE_NOT_AVAILABLE
                HTTP.HTTP_GATEWAY_TIMEOUT -> ErrorSubType.API_GATEWAY_TIMEOUT
                else -> ErrorSubType.API_UNKNOWN_ERROR
            }
        }

        ErrorType.AUTH_ERROR -> {
            // Auth errors distinguish only status 400, which splits on whether the AuthError field
            // error equals "invalid_grant". Every other status, for example 401 or 503, becomes
            // AUTH_UNKNOWN_ERROR.
            when (statusCode) {
                HTTP.HTTP_BAD_REQUEST -> {
                    if (isInvalidGrant(rawResponseString)) {
                        ErrorSubType.AUTH_INVALID_GRANT
                    } else {
                        ErrorSubType.AUTH_INVALID_REQUEST
                    }
                }
                else -> {
                    ErrorSubType.AUTH_UNKNOWN_ERROR
                }
            }
        }
        else -> {
            ErrorSubType.API_UNKNOWN_ERROR
        }
    }

/**
 * The first non-null value wins. A body whose ApiError detail is "x" yields "x", and a null body
 * falls through to defaultErrorDescription.
 */
internal fun resolveLocalizedDescription(rawResponseString: String?): String =
    rawResponseString?.asApiError()?.detail
        ?: rawResponseString?.asAuthError()?.error
        ?: ZipSDKException.defaultErrorDescription

/**
 * API errors get fixed English text for 400, 401 and 403 and the external default otherwise. Auth
 * errors get defaultAuthErrorDescription below 500 and the external default from 500 up, so 401
 * gives "Access not granted" and 503 gives the default.
 */
internal fun resolveErrorMessage(statusCode: Int, rawResponseString: String?): String =
    when (resolveErrorType(rawResponseString)) {
        ErrorType.API_ERROR -> {
            when (statusCode) {
                HTTP.HTTP_BAD_REQUEST -> {
                    "Bad Request"
                }

                HTTP.HTTP_UNAUTHORIZED -> {
                    "Unauthorized"
                }

                HTTP.HTTP_FORBIDDEN -> {
                    "Forbidden"
                }

                else -> {
                    ZipSDKException.defaultExternalErrorDescription
                }
            }
        }

        ErrorType.AUTH_ERROR -> {
            when (statusCode) {
                HTTP.HTTP_BAD_REQUEST -> {
                    ApiHttpException.defaultAuthErrorDescription
                }

                else -> {
                    if (statusCode < HTTP.HTTP_INTERNAL_ERROR) {
                        ApiHttpException.defaultAuthErrorDescription
                    } else {
                        ZipSDKException.defaultExternalErrorDescription
                    }
                }
            }
        }
        else -> {
            ZipSDKException.defaultExternalErrorDescription
        }
    }
