/*
 * Reports that auth state could not be persisted: the causing exception's message is appended to
 * the fixed text, and the exception is kept as the cause.
 */
package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKException

internal class AuthStateNotPersistException(ex: Exception) : ZipSDKException(
    ErrorType.AUTH_ERROR,
    ErrorSubType.AUTH_STATE_NOT_PERSIST,
    "Auth state is not persisted: ${ex.message}",
    ZipSDKException.defaultErrorDescription,
    ex
)
