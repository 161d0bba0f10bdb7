/*
 * Runs API calls in a lifecycle-bound coroutine with retries. api launches a body built by
 * wrapApiCallWithRetries and sends failures that escape it to onError through a
 * CoroutineExceptionHandler. The body runs onStart, then the call: HTTP 5xx failures are retried
 * after a randomized delay, challenge-required failures go to onChallenge, and other failures are
 * logged and rethrown. onTerminate runs in a finally block on every exit. apiOrNull runs a call on
 * the IO dispatcher and returns its result or null.
 */
package co.syvelix.sdk.core.internal.helper.ext

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.error.ZipSDKException
import co.syvelix.sdk.core.internal.error.exception.ApiHttpException
import co.syvelix.sdk.core.internal.module.TrackingModule
import java.util.Random
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * maxRetries counts extra attempts, so the default 0 allows exactly one call.
 */
internal fun <T> CoroutineLifecycleOwner.api(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    maxRetries: Int = 0,
    onStart: suspend LifecycleCoroutineScope.() -> Unit = {},
    onChallenge: suspend LifecycleCoroutineScope.(e: ZipSDKException, reset: LifecycleCoroutineScope.() -> Unit) -> Unit = { _, _ -> },
    onError: suspend LifecycleCoroutineScope.(e: ZipSDKException) -> Unit = {},
    onTerminate: suspend LifecycleCoroutineScope.() -> Unit = {},
    onSuccess: suspend LifecycleCoroutineScope.(result: T) -> Unit = {},
    onInvoke: suspend CoroutineScope.() -> T
): Job = lifecycleScope.run {
    launch(
        context = this.coroutineContext + getAPIErrorHandler(onError),
        start = start,
        block = wrapApiCallWithRetries(
            onStart = onStart,
            apiInvokeBlock = onInvoke,
            maxRetries = maxRetries,
            onChallenge = onChallenge,
            onTerminate = onTerminate,
            onSuccess = onSuccess
        )
    )
}

private fun <T> LifecycleCoroutineScope.wrapApiCallWithRetries(
    onStart: suspend LifecycleCoroutineScope.() -> Unit = {},
    apiInvokeBlock: suspend CoroutineScope.() -> T,
    maxRetries: Int,
    onChallenge: suspend LifecycleCoroutineScope.(e: ZipSDKException, reset: LifecycleCoroutineScope.() -> Unit) -> Unit,
    onTerminate: suspend LifecycleCoroutineScope.() -> Unit,
    onSuccess: suspend LifecycleCoroutineScope.(T) -> Unit
): suspend CoroutineScope.() -> Unit = {
    val random = Random()
    var apiResult: T? = null
    try {
        onStart()
        var currentTried = 1
        // With maxRetries = 2, attempts run with currentTried at 1, 2 and 3.
        while (currentTried <= maxRetries + 1) {
            try {
                apiResult = apiInvokeBlock()
                break
            } catch (e: Throwable) {
                val zipException = e.toZipSDKException()
                val isServerError =
                    zipException is ApiHttpException && zipException.statusCode in 500..599
                val isChallengeRequired = zipException.isChallengeRequired()
                // A 5xx on the last attempt is not retried here and is thrown by the final branch,
                // unless it also requires a challenge.
                if (isServerError && currentTried < maxRetries + 1) {
                    TrackingModule.trackGeneralEvent(ZipSDKAnalyticEvent.Action.SDK_API_RETRY)
                    // proceed to retry
                    throttle(currentTried++, random)
                } else if (isChallengeRequired) {
                    // the challenge handler may reset the retry counter
                    currentTried++
                    onChallenge(zipException) { currentTried = 1 }
                    // The counter was raised before onChallenge. If reset ran, it is 1 again and
                    // the call repeats; otherwise the challenge is rethrown once all attempts are
                    // used.
                    if (currentTried > maxRetries + 1) throw zipException
                } else {
                    // Logging is skipped when the scope is no longer active, but the exception is
                    // still thrown.
                    if (this@wrapApiCallWithRetries.isActive) zipException.logThrowable(true)
                    throw zipException
                }
            }
        }
        withContext(coroutineContext) {
            // The loop exits only through break after a successful call, because every other path
            // retries or throws. So apiResult holds the call's result here.
            onSuccess(apiResult as T)
        }
    } finally {
        // Runs after success, failure or cancellation, before a thrown failure reaches the handler
        // that launches onError.
        onTerminate()
    }
}

internal suspend fun <T> apiOrNull(
    disposableContext: CoroutineContext,
    onInvoke: suspend () -> T
): T? = withContext(Dispatchers.IO + disposableContext) {
    // The extra context elements in disposableContext apply to the call while it runs on the IO
    // dispatcher.
    suspendTryOrNull(true) { onInvoke() }
}

/**
 * 2 shl (n - 1) equals 2^n. For currentRetries = 3 the bound is 8, giving a delay of 3000 to 3007
 * ms. The bound stays positive because callers start counting at 1.
 */
private suspend fun throttle(currentRetries: Int, r: Random) {
    //  exponential delays with some randomization
    val delayMillis = MIN_RETRY_DELAY + r.nextInt(2.shl(currentRetries.minus(1)))
    delay(delayMillis.toLong())
}

private const val MIN_RETRY_DELAY = 3_000

/**
 * The handler callback cannot suspend, so onError is launched as a new coroutine in the lifecycle
 * scope with the converted exception.
 */
private fun LifecycleCoroutineScope.getAPIErrorHandler(
    onError: suspend LifecycleCoroutineScope.(e: ZipSDKException) -> Unit
): CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
    launch { onError(throwable.toZipSDKException()) }
}
