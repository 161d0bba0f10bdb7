@file:JvmName("IOResponseKt")

package co.syvelix.data.model.service

import co.syvelix.util.AuthRequestCancelledException
import co.syvelix.util.isNetworkDisconnected
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import net.openid.appauth.AuthorizationException
import retrofit2.HttpException

/**
 * Maps from a [Throwable] error to an IOResponse.
 * [IOResponse.HTTP_ERROR] covers HTTP failures as well as cancelled or failed
 * authorization requests.
 *
 * @return the final status for the error.
 */
fun Throwable.convertToIOError(): IOResponse =
  when (this) {
    is HttpException, is AuthRequestCancelledException, is AuthorizationException -> IOResponse.HTTP_ERROR.maybeNetworkError()
    is ConnectException, is SocketTimeoutException, is UnknownHostException -> IOResponse.CONNECTION_ERROR.maybeNetworkError()
    else -> IOResponse.UNKNOWN_ERROR
  }

/**
 * If the device is disconnected from the network,
 * then convert to IOResponse indicating a blanket network error.
 * This supersedes a more specific error like [IOResponse.CONNECTION_ERROR].
 *
 * @return the most accurate IOResponse indicating the status of the result.
 */
fun IOResponse.maybeNetworkError(): IOResponse =
  if (isNetworkDisconnected()) IOResponse.NETWORK_ERROR else this
