/*
 * Validates and normalises mobile numbers written with a +61, 61 or 0 prefix followed by 4, and
 * checks email addresses against Android's pattern.
 */
package co.syvelix.util

import android.util.Patterns

private fun String.verifyPhoneNumber(): Boolean {
    // After spaces are removed, "0412 345 678" becomes "0412345678" and matches: 04 followed by
    // eight digits. The ^ and $ anchors make containsMatchIn test the whole string.
    val regex = "^(?:\\(?(?:\\+?61|0)4\\)?(?:[ -]?[0-9]){7}[0-9]\$)".toRegex()
    return regex.containsMatchIn(this.replace(" ", ""))
}

fun String.formatPhoneNumber(): String? {
    if (verifyPhoneNumber().not()) return null

    return this.replace(" ", "")
}

fun String.formatPhoneNumberPrefixRemoved(): String? {
    val formattedNumber = formatPhoneNumber()
    return formattedNumber?.let { number: String ->
        if (number.startsWith("+61")) {
            // For example, "+61412345678" becomes "412345678". A number with a bare 61 prefix
            // falls through and is returned unchanged.
            number.replaceFirst("+61", "")
        } else if (number.startsWith("0")) {
            number.replaceFirst("0", "")
        } else {
            number
        }
    }
}

fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()
