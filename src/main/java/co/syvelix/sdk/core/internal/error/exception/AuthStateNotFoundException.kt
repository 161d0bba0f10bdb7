/*
 * Signals that no auth state was found, as an auth-category error; unlike the neighbouring auth
 * errors, this class is public rather than internal.
 */
package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKException

class AuthStateNotFoundException : ZipSDKException(
    ErrorType.AUTH_ERROR,
    ErrorSubType.AUTH_STATE_NOT_FOUND,
    "Auth state is not found.",
    ZipSDKException.defaultErrorDescription
)
