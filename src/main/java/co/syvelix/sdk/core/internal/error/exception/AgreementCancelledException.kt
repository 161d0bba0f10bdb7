/*
 * Marks a cancelled auth agreement with type AUTH_ERROR and subtype AUTH_AGREEMENT_CANCELLED. Its
 * description is fixed English text, and its message is a localized resource string read through
 * ZipSDKContext.appContext when the exception is constructed.
 */
package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.R
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKException

class AgreementCancelledException :
    ZipSDKException(
        errorType = ErrorType.AUTH_ERROR,
        errorSubType = ErrorSubType.AUTH_AGREEMENT_CANCELLED,
        description = "Auth agreement cancelled",
        message = ZipSDKContext.appContext.getString(R.string.co_syvelix_auth_agreement_cancel_description)
    )
