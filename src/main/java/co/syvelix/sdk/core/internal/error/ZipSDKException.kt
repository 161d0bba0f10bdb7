/*
 * Serves as the base throwable for SDK errors. Beside the Throwable message and cause, it carries
 * an ErrorType, an ErrorSubType and a separate description, and every field has a default.
 */
package co.syvelix.sdk.core.internal.error

import co.syvelix.sdk.core.R
import co.syvelix.sdk.core.internal.ZipSDKContext

open class ZipSDKException(
    val errorType: ErrorType = ErrorType.OTHER_ERROR,
    val errorSubType: ErrorSubType = ErrorSubType.OTHER,
    val description: String? = null,
    override val message: String? = null,
    override val cause: Throwable? = null
) : Throwable(message, cause) {
    /**
     * These strings are read from ZipSDKContext.appContext once, when the class is initialized, so
     * the context must be available by then.
     */
    companion object {
        val defaultExternalErrorDescription: String =
            ZipSDKContext.appContext.getString(R.string.co_syvelix_default_external_error_description)

        val defaultErrorDescription: String =
            ZipSDKContext.appContext.getString(R.string.co_syvelix_default_internal_error_description)
    }
}
