/*
 * Signals a failed web-app login as an auth-category error with a fixed message and the shared
 * default description, taking no constructor arguments.
 */
package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKException

internal class AuthWebLoginException @JvmOverloads constructor() : ZipSDKException(
    ErrorType.AUTH_ERROR,
    ErrorSubType.AUTH_WEB_LOGIN_ERROR,
    "Failed to login in with web app.",
    ZipSDKException.defaultErrorDescription
)
