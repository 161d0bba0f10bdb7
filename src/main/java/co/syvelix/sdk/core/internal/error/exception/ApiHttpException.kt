/*
 * Wraps a Retrofit HttpException and derives type, subtype, description and message from the
 * status code and raw error body. The resolver functions do this work. The body is read once, as a
 * constructor default, because OkHttp response bodies can be consumed only once.
 */
package co.syvelix.sdk.core.internal.error.exception

import co.syvelix.sdk.core.internal.data.model.api.error.ApiError
import co.syvelix.sdk.core.internal.data.model.api.error.AuthError
import co.syvelix.sdk.core.internal.error.ZipSDKException
import retrofit2.HttpException

open class ApiHttpException(
    httpException: HttpException,
    val statusCode: Int = httpException.code(),
    rawResponseString: String? = httpException.response()
        ?.errorBody()
        ?.string()
) : ZipSDKException(
    errorType = resolveErrorType(rawResponseString),
    errorSubType = resolveErrorSubType(statusCode, rawResponseString),
    description = resolveLocalizedDescription(rawResponseString),
    message = resolveErrorMessage(statusCode, rawResponseString),
    cause = httpException
) {

    companion object {
        const val defaultAuthErrorDescription = "Access not granted"
    }

    /**
     * Parsed on first access. It is null when there is no body or the body does not parse.
     */
    val apiError: ApiError? by lazy {
        rawResponseString?.asApiError()
    }

    val authError: AuthError? by lazy {
        rawResponseString?.asAuthError()
    }
}
