/*
 * An RxJava error consumer that sorts errors by type. IO, socket and interrupt errors are only
 * logged as warnings, as cancellation noise. Any other error is also noted in Crashlytics and
 * passed on.
 */
package co.syvelix.util

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.functions.Consumer

import java.io.IOException
import java.net.SocketException

object ZipRxErrorHandler : Consumer<Throwable>, ZipLogger {
    override fun accept(e: Throwable) =
        if (e is IOException || e is SocketException || e is InterruptedException) {
            warn("ignoring exception from interruption/cancellation:", e)
        } else {
            warn("undeliverable or unhandled exception:", e)
            FirebaseCrashlytics.getInstance().log("undeliverable or unhandled exception:")
            invokeDefaultHandler(e)
        }

    private fun invokeDefaultHandler(t: Throwable) {
        // IllegalState, IllegalArgument and OnErrorNotImplemented errors are recorded as
        // non-fatal; any other type goes to the thread's uncaught handler, which can end the app.
        if ("production" == "production" &&
            (t is IllegalStateException || t is IllegalArgumentException || t is OnErrorNotImplementedException)
        ) {
            logNonFatalException(t)
        } else {
            Thread.currentThread().uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), t)
        }
    }
}
