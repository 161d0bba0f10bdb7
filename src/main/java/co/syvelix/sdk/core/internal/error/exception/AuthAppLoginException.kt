/*
 * Marks a failed app login as AUTH_ERROR with subtype AUTH_APP_LOGIN_ERROR. The description embeds
 * the given message, and a null message falls back to the default description.
 */
package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKException

class AuthAppLoginException(message: String? = null) :
    ZipSDKException(
        errorType = ErrorType.AUTH_ERROR,
        errorSubType = ErrorSubType.AUTH_APP_LOGIN_ERROR,
        description = "Failed to login in with Zip App: $message",
        message = message ?: ZipSDKException.defaultErrorDescription
    )
