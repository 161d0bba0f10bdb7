package co.syvelix.sdk.core.internal

import co.syvelix.sdk.core.internal.helper.ext.logThrowable

/**
 * Logs uncaught exceptions before passing them on to the previously installed handler.
 */
class ZipSDKUncaughtExceptionHandler(
    private val currentUncaughtExceptionHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {

        // Logs immediately only during a modal and once the app coroutine context exists;
        // otherwise nothing is logged here.
        if (ZipSDKContext.isModalInProgress && ZipSDKContext.isAppCoroutineContextReady) {
            // send the log right away while the modal is in progress
            throwable.logThrowable(true)
        }

        // With no previous handler, the throwable goes no further than this method.
        currentUncaughtExceptionHandler?.uncaughtException(thread, throwable)
    }
}
