/*
 * Date and time helpers: a fixed Sydney zone, zone conversion, and parsing and formatting through
 * two lazily built SimpleDateFormat instances in defaultZipLocale.
 */
@file:JvmName("TimeExtKt")

package co.syvelix.util

import co.syvelix.view.common.defaultZipLocale

import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

val defaultZipTimeZone: ZoneId = ZoneId.of("Australia/Sydney")

fun ZoneId.now(): ZonedDateTime {
    return ZonedDateTime.now(this)
}

fun ZonedDateTime.withLocalZone(): ZonedDateTime {
    return withZoneSameInstant(ZoneId.systemDefault())
}

val nowInMillis: Long
    get() = System.currentTimeMillis()

private val iso8601DateFormat by lazy {
    // Z here takes RFC 822 offsets such as +1000. Input that cannot be parsed makes toISO8601Date
    // return null.
    val iso8601DatePattern = "yyyy-MM-dd'T'HH:mm:ssZ"
    java.text.SimpleDateFormat(iso8601DatePattern, defaultZipLocale)
}

/**
 * Adds no zero padding, unlike the dd/MM/yyyy pattern used by toReadableFormat.
 */
fun ZonedDateTime.readableFormat(): String {
    return "$dayOfMonth/$monthValue/$year"
}

fun String.toISO8601Date(): java.util.Date? {
    return try {
        iso8601DateFormat.parse(this)
    } catch (e: Exception) {
        null
    }
}

private val readableDateFormat by lazy {
    val readableDatePattern = "dd/MM/yyyy"
    java.text.SimpleDateFormat(readableDatePattern, defaultZipLocale)
}

fun java.util.Date.toReadableFormat(): String {
    return readableDateFormat.format(this)
}

/**
 * 2 gives 2 * 1000 * 60 = 120000. The Long factors keep large minute counts from overflowing Int.
 */
val Int.minuteToMilliseconds: Long
    get() = this * 1000L * 60L
