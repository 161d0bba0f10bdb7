/*
 * Mixin giving implementers a class-derived log tag and an API-error logging lambda.
 */
package co.syvelix.util

interface ZipLogger {
    val loggerTag: String get() = getTag(javaClass)

    val apiErrorLogger: (Throwable) -> Unit get() = { logNonFatalException(it, "ApiError") }
}
