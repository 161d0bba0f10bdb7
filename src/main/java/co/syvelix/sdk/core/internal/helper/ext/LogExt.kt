package co.syvelix.sdk.core.internal.helper.ext

import android.util.Log

import co.syvelix.sdk.common.internal.logging.ZipSDKLogger
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.module.TrackingModule

/**
 * The default tag to use for defaults. Do not use this directly, prefer [zipSDKLogger].
 */
internal const val defaultZipSDKLoggerTag = "zip-android-sdk"

/**
 * A configured [ZipSDKLogger]. Use this to log.
 */
internal val zipSDKLogger = ZipSDKLogger.getInstance(
    logLevel = ZipSDKContext.logLevel,
    tag = defaultZipSDKLoggerTag
)

/**
 * Helper for printing the stack trace with android [Log]
 */
internal fun Throwable.getStackTraceString(): String =
    Log.getStackTraceString(this)

/**
 * Create a SDK standard logging tag from a custom string.
 *
 * From: `[fileName].kt::[customTag]`
 */
internal fun tag(customTag: String?) =
    Thread.currentThread().stackTrace.let { trace ->
        val self = trace.indexOfFirst { it.fileName.endsWith(".kt") }
        trace.drop(self + 1).first {
            it.fileName.endsWith(".kt")
        }
    }.run {
        StringBuilder().apply {
            append(fileName.removeSuffix(".kt"))
            append("::")
            append(customTag ?: "$methodName:$lineNumber")
        }
    }.toString()

/**
 * Get a standard logging tag for any given object.
 */
internal val Any.zipSDKLoggerTag: String
    get() = "$defaultZipSDKLoggerTag: ${javaClass.simpleName}"

/**
 * Logs a [Throwable] to the default logger
 */
fun Throwable.logThrowable(shouldTracked: Boolean = false) {
    // Converted first so that tracking sees the SDK subtype, while the original throwable is still
    // passed to the logger and its stack trace is kept.
    val exception = this.toZipSDKException()

    if (shouldTracked) {
        TrackingModule.trackError(exception)
    }

    zipSDKLogger.error(
        message = exception.toZipSDKInternalError(),
        throwable = this
    )
}
