/*
 * Marks a missing account with type OTHER_ERROR and subtype ACCOUNT_NOT_FOUND. Its description is
 * fixed English text, while its message is a localized string read from app resources when the
 * exception is constructed.
 */
package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.R
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKException

internal class AccountNotFoundException :
    ZipSDKException(
        errorType = ErrorType.OTHER_ERROR,
        errorSubType = ErrorSubType.ACCOUNT_NOT_FOUND,
        description = "Account not found",
        message = ZipSDKContext.appContext.getString(R.string.co_syvelix_account_error_description)
    )
