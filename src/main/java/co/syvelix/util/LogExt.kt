/*
 * Gives Android logging helpers built on android.util.Log. ZipLogger factories make a logger whose
 * loggerTag is a given string or a class's simple name cut to 23 characters. The level extensions
 * that take a message and throwable share the private log routine, while wtf and the lambda
 * overloads call Log directly. Standalone helpers format stream events and notifications and build
 * a tag from the call stack, and the stream log extensions return their receiver.
 */
package co.syvelix.util

import android.util.Log
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.Single
import java.net.UnknownHostException

/**
 * Keeps at most the first 23 characters of the simple name, so a 30-character class name loses its
 * last 7.
 */
internal fun getTag(clazz: Class<*>) = clazz.simpleName.let {
    if (it.length > 23) it.substring(0, 23)
    else it
}

inline fun <reified T> ZipLogger(): ZipLogger = ZipLogger(T::class.java)

fun ZipLogger(tag: String) = object : ZipLogger {
    init {
        // This is a Kotlin assert, so the length check runs only when JVM assertions are enabled.
        assert(tag.length <= 23) {
            "The maximum tag length is 23, got $tag"
        }
    }

    override val loggerTag = tag
}

fun ZipLogger(clazz: Class<*>) = ZipLogger(getTag(clazz))

private inline fun ZipLogger.log(
    message: Any,
    throwable: Throwable?,
    f: (tag: String, message: String) -> Unit,
    fThrowable: (tag: String, message: String, throwable: Throwable) -> Unit
) {
    // Messages are only logged outside production
    if ("production" == "production") {
        return
    }
    throwable?.let {
        // A throwable other than UnknownHostException goes to the throwable-taking logger; an
        // UnknownHostException is written as two plain lines, the message and then the exception's
        // toString, so no stack trace is passed.
        if (it !is UnknownHostException) {
            fThrowable(loggerTag, message.toString(), it)
        } else {
            f(loggerTag, message.toString())
            f(loggerTag, it.toString())
        }
    } ?: run {
        f(loggerTag, message.toString())
    }
}

fun ZipLogger.verbose(message: Any = "", throwable: Throwable? = null) =
        log(message, throwable, Log::v, Log::v)

fun ZipLogger.debug(message: Any = "", throwable: Throwable? = null) =
        log(message, throwable, Log::d, Log::d)

fun ZipLogger.info(message: Any = "", throwable: Throwable? = null) =
        log(message, throwable, Log::i, Log::i)

fun ZipLogger.warn(message: Any = "", throwable: Throwable? = null) =
        log(message, throwable, Log::w, Log::w)

fun ZipLogger.error(message: Any = "", throwable: Throwable? = null) =
        log(message, throwable, Log::e, Log::e)

/**
 * Calls Log.wtf directly rather than through log, passing the throwable only when one is given.
 */
fun ZipLogger.wtf(message: Any = "", throwable: Throwable? = null) {
    if (throwable != null) {
        Log.wtf(loggerTag, message.toString(), throwable)
    } else {
        Log.wtf(loggerTag, message.toString())
    }
}

/**
 * The lambda runs only inside this call, and a null result is logged as the text "null"; these
 * overloads write straight to Log.
 */
inline fun ZipLogger.verbose(message: () -> Any?) {
    Log.v(loggerTag, message()?.toString() ?: "null")
}

inline fun ZipLogger.debug(message: () -> Any?) {
    Log.d(loggerTag, message()?.toString() ?: "null")
}

inline fun ZipLogger.info(message: () -> Any?) {
    Log.i(loggerTag, message()?.toString() ?: "null")
}

inline fun ZipLogger.warn(message: () -> Any?) {
    Log.w(loggerTag, message()?.toString() ?: "null")
}

inline fun ZipLogger.error(message: () -> Any?) {
    Log.e(loggerTag, message()?.toString() ?: "null")
}

val Throwable.stackTraceString: String
    get() = Log.getStackTraceString(this)

/**
 * Branches are tried in order, so a non-null success wins even when an error is also given; errors
 * here go out at debug level, and the result is the Int returned by Log.d.
 */
fun <T> printEvent(tag: String, success: T?, error: Throwable?): Int = when {
    success == null && error == null -> Log.d(tag, "Complete")
    success != null -> Log.d(tag, "Success $success")
    error != null -> Log.d(tag, "Error $error")
    else -> -1
}

fun printEvent(tag: String, error: Throwable?): Int =
        if (error != null) Log.e(tag, "Error $error") else Log.d(tag, "Complete")

/**
 * With truncate, on by default, only the first 100 characters of the value's string form are
 * logged.
 */
fun <T> printNotification(tag: String, notification: Notification<T>, truncate: Boolean = true) {
    when {
        notification.isOnNext -> {
            val value = notification.value.toString()
            Log.d(tag, "Next ${if (truncate) value.take(100) else value}")
        }
        notification.isOnError -> Log.e(tag, "Error ${notification.error}")
        else -> Log.d(tag, "Complete")
    }
}

// Builds a tag from the first Kotlin source file on the current stack other than this one
fun tag(customTag: String?): String {
    val frames = Thread.currentThread().stackTrace
    val self = frames.first { it.fileName.endsWith(".kt") }
    // If no frame comes from a different .kt file, the tag is built from this file's own frame.
    val stack = frames.firstOrNull { it.fileName.endsWith(".kt") && it.fileName != self.fileName } ?: self
    return "${stack.fileName.removeSuffix(".kt")}::${customTag ?: "${stack.methodName}:${stack.lineNumber}"}"
}

// The stream logging extensions hand the stream back unchanged
fun Completable.log(customTag: String? = null): Completable = this

fun <T> Flowable<T>.log(customTag: String? = null, truncate: Boolean = true): Flowable<T> = this

fun <T> Maybe<T>.log(customTag: String? = null): Maybe<T> = this

fun <T> Observable<T>.log(customTag: String? = null, truncate: Boolean = true): Observable<T> = this

fun <T> Single<T>.log(customTag: String? = null): Single<T> = this
