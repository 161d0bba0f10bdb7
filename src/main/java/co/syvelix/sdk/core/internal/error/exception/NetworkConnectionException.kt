/*
 * Wraps a network failure of the given subtype, using the subtype's display name as the message.
 * Only NETWORK_NOT_CONNECTED gets the check-your-connection description; every other subtype gets
 * the generic try-later text.
 */
package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKException
import co.syvelix.sdk.core.internal.error.displayName

class NetworkConnectionException(val type: ErrorSubType) : ZipSDKException(
    ErrorType.NETWORK_ERROR,
    type,
    type.displayName,
    if (type == ErrorSubType.NETWORK_NOT_CONNECTED) {
        "Uh oh, looks like there's no connection. " +
            "Check your connection and try again."
    } else {
        "Hmm, something went wrong. Please try again later."
    }
)
