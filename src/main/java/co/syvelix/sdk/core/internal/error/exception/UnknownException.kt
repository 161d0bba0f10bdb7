/*
 * Wraps any throwable as an OTHER_ERROR/OTHER error with a null message, using the throwable's
 * message as the description and keeping it as the cause.
 */
package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKException

internal class UnknownException(throwable: Throwable) : ZipSDKException(
    ErrorType.OTHER_ERROR,
    ErrorSubType.OTHER,
    null,
    throwable.message,
    throwable
)
