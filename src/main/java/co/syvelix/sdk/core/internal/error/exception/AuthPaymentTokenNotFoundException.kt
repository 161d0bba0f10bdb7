/*
 * Signals a missing payment token as an auth-category error; the annotated constructor takes no
 * arguments, so every instance carries identical type, subtype and message.
 */
package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKException

internal class AuthPaymentTokenNotFoundException @JvmOverloads constructor() : ZipSDKException(
    ErrorType.AUTH_ERROR,
    ErrorSubType.AUTH_PAYMENT_TOKEN_NOT_FOUND,
    "Payment token is not found.",
    ZipSDKException.defaultErrorDescription
)
