/*
 * Signals that no auth code was found, raised as an auth-category error with the
 * auth-code-not-found subtype and the shared default description.
 */
package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKException

internal class AuthCodeNotFoundException : ZipSDKException(
    ErrorType.AUTH_ERROR,
    ErrorSubType.AUTH_CODE_NOT_FOUND,
    "Auth code is not found.",
    ZipSDKException.defaultErrorDescription
)
