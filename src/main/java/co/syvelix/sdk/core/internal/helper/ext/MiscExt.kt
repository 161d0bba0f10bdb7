/*
 * Small helpers shared across the SDK: wrappers that turn any thrown error into null with optional
 * logging, safe casts, class-name tags, case-insensitive enum lookup, and shortcuts for null
 * checks, time and URL hosts.
 */
package co.syvelix.sdk.core.internal.helper.ext

import android.net.Uri
import java.util.Date
import kotlin.coroutines.cancellation.CancellationException
import kotlin.reflect.KClass

/**
 * Catches every Throwable from block and returns null, calling logThrowable only when
 * shouldLogException is set and passing shouldTracked along.
 */
internal inline fun <T> tryOrNull(
    shouldLogException: Boolean = false,
    shouldTracked: Boolean = false,
    block: () -> T,
): T? = try {
    block()
} catch (e: Throwable) {
    if (shouldLogException) e.logThrowable(shouldTracked)
    null
}

/**
 * Suspending counterpart of tryOrNull with the same catch-all behaviour, except that
 * CancellationException is rethrown.
 */
internal suspend fun <T> suspendTryOrNull(
    shouldLogException: Boolean = false,
    shouldTracked: Boolean = false,
    block: suspend () -> T,
): T? = try {
    block()
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    if (shouldLogException) e.logThrowable(shouldTracked)
    null
}

internal inline fun <reified T> Any.asOrNull(): T? = this as? T

internal val <T : Any> KClass<T>.cTag: String get() = java.name

internal val <T : Any> KClass<T>.simpleTag: String get() = java.simpleName

internal val Any.cTag: String get() = javaClass.name

internal val Any.simpleTag: String get() = javaClass.simpleName

/**
 * Names match ignoring case, so "red" finds RED; the first match wins, and null comes back when
 * none matches.
 */
internal inline fun <reified T : Enum<T>> enumValueOfOrNull(name: String): T? =
    T::class.java.enumConstants?.firstOrNull { it.name.equals(name, true) }

internal inline fun <reified T : Enum<T>> enumValueOf(name: String): T =
    T::class.java.enumConstants!!.first { it.name.equals(name, true) }

internal fun String?.notNullAndBlank() = !isNullOrBlank()

/**
 * Integer division drops the milliseconds, so 1700000000123 ms becomes 1700000000.
 */
internal val currentTimestampInSeconds get() = (Date().time / 1000).toInt()

internal val String.urlHost: String get() = Uri.parse(this).host!!

internal val Any?.notNull get() = this != null

internal val Any?.isNull get() = this == null
