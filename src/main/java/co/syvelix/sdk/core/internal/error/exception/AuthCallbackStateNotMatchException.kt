/*
 * Marks a mismatched OAuth callback state with subtype AUTH_CALLBACK_STATE_NOT_MATCH. It carries a
 * fixed English description and uses the generic default as its message.
 */
package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKException

internal class AuthCallbackStateNotMatchException :
    ZipSDKException(
        errorType = ErrorType.AUTH_ERROR,
        errorSubType = ErrorSubType.AUTH_CALLBACK_STATE_NOT_MATCH,
        description = "OAuth state is not matched.",
        message = ZipSDKException.defaultErrorDescription
    )
