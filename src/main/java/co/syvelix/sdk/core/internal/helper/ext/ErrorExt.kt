package co.syvelix.sdk.core.internal.helper.ext

import co.syvelix.sdk.core.internal.data.model.api.challenge.ApiChallenge
import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ZipSDKException
import co.syvelix.sdk.core.internal.error.ZipSDKInternalError
import co.syvelix.sdk.core.internal.error.exception.ApiHttpException
import co.syvelix.sdk.core.internal.error.exception.NetworkConnectionException
import co.syvelix.sdk.core.internal.error.exception.UnknownException

import java.io.PrintWriter
import java.io.StringWriter
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import retrofit2.HttpException

/**
 * Convert the [Throwable] to a [ZipSDKException]
 */
internal fun Throwable.toZipSDKException(): ZipSDKException {
    // Branches are tested in order; an existing ZipSDKException passes through unchanged, so
    // converting twice gives the same object, and any other unmatched Throwable becomes
    // UnknownException.
    return when (this) {
        is ZipSDKException ->
            this

        is SSLException ->
            NetworkConnectionException(ErrorSubType.NETWORK_SECURE_CONNECTION_FAILED).maybeNotConnected()

        is ConnectException ->
            NetworkConnectionException(ErrorSubType.NETWORK_CONNECTION_FAILED).maybeNotConnected()

        is SocketTimeoutException ->
            NetworkConnectionException(ErrorSubType.NETWORK_CONNECTION_TIMED_OUT).maybeNotConnected()

        is UnknownHostException ->
            NetworkConnectionException(ErrorSubType.NETWORK_UNKNOWN_HOST).maybeNotConnected()

        is HttpException ->
            ApiHttpException(httpException = this)

        else ->
            // Must be last item condition
            UnknownException(this)
    }
}

/**
 * If the connectivity manager detect no connectivity in the network, return new [NetworkConnectionException] as type network not connected.
 */
internal fun NetworkConnectionException.maybeNotConnected(): NetworkConnectionException {
    // When the device reports no connectivity, the specific socket subtype is replaced by
    // NETWORK_NOT_CONNECTED; otherwise the original exception is returned.
    return if (isNetworkDisconnected()) {
        NetworkConnectionException(ErrorSubType.NETWORK_NOT_CONNECTED)
    } else this
}

/**
 * Extract technical error information from a [Throwable] to a nice one liner.
 */
internal fun Throwable.toZipSDKInternalError() =
    toZipSDKException().let { ZipSDKInternalError(it) }

/**
 * Check if the [ZipSDKException] is of type API_CHALLENGE_REQUIRED
 */
internal fun ZipSDKException.isChallengeRequired() =
    errorSubType == ErrorSubType.API_CHALLENGE_REQUIRED

/**
 * Get the [ApiChallenge] of a [ZipSDKException],
 * or throw if one is not present.
 */
internal fun ZipSDKException.requireChallenge(): ApiChallenge =
    (this as ApiHttpException).apiError!!.challenge!!

/**
 * A string containing the detailed stack trace of the [Throwable].
 */
internal val Throwable.stacktraceDetail: String
    get() = StringWriter().use { strWriter ->
        PrintWriter(strWriter).use {
            printStackTrace(it)
            // Read inside the use blocks, after printStackTrace has written the full trace, and
            // before either writer is closed.
            strWriter.toString()
        }
    }
