/*
 * Formats amounts as US-locale currency strings from one shared formatter.
 */
package co.syvelix.view.common

import java.text.NumberFormat
import java.util.Locale

/**
 * The default locale for Zip strings and currency.
 */
val defaultZipLocale = Locale.US

private val defaultCurrencyFormat = NumberFormat.getCurrencyInstance(defaultZipLocale)

fun Double.toDollarString(): String {
    return defaultCurrencyFormat.format(this)
}

fun Int.toDollarString(): String {
    // Cuts at the decimal point, so 5 becomes "$5.00" and then "$5".
    return defaultCurrencyFormat.format(this).substringBefore(".")
}

fun Double.toDollarStringTrimmed(): String {
    // Drops only a ".00" fraction: 12.0 gives "$12", but 12.5 stays "$12.50".
    return defaultCurrencyFormat.format(this).replace(".00", "")
}
