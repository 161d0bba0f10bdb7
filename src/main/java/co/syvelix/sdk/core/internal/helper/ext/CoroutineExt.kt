package co.syvelix.sdk.core.internal.helper.ext

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Launches a coroutine within this CoroutineScope with the default error handler, which
 * converts any uncaught exception to a ZipSDKException and logs it.
 *
 * @param context Additional coroutine context elements to include
 * @param start Coroutine start option (default: CoroutineStart.DEFAULT)
 * @param block The coroutine code to execute
 * @return A Job representing the launched coroutine
 */
internal fun CoroutineScope.launchWithDefaultErrorHandler(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job = this.launch(context + getGenericErrorHandler(), start, block)

/**
 * Launches a coroutine with custom error handling: any uncaught exception is converted
 * to a ZipSDKException before being passed to [onError].
 *
 * @param onError Callback to handle the converted ZipSDKException when an error occurs
 * @param context Additional coroutine context elements to include
 * @param start Coroutine start option (default: CoroutineStart.DEFAULT)
 * @param invokeBlock The coroutine code to execute
 * @return A Job representing the launched coroutine
 */
internal fun CoroutineScope.launchWithErrorHandler(
    onError: suspend CoroutineScope.(Throwable) -> Unit,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    invokeBlock: suspend CoroutineScope.() -> Unit
): Job = this.launch(context + getGenericErrorHandler(onError), start, invokeBlock)

/**
 * Creates a CoroutineExceptionHandler that converts exceptions to ZipSDKException and
 * passes them to [onError] in a new coroutine launched in this scope.
 * By default the exception is logged.
 *
 * @param onError Callback to handle the converted ZipSDKException
 * @return A CoroutineExceptionHandler configured with exception conversion logic
 */
internal fun CoroutineScope.getGenericErrorHandler(
    onError: suspend CoroutineScope.(Throwable) -> Unit = {
        it.logThrowable()
    }
): CoroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
    launch {
        // The handler is called after the failing coroutine has finished, so onError runs in a new
        // child coroutine of this scope, which lets it suspend. That coroutine does not run if
        // this scope is already cancelled.
        val zipException = exception.toZipSDKException()
        // onError always receives a ZipSDKException, even though its parameter is typed as
        // Throwable, so the default path logs the converted exception rather than the raw one.
        onError(zipException)
    }
}
