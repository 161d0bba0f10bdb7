package co.syvelix.util

import android.view.View
import android.widget.TextView

/**
 * Separates digits and backslashes with a space so a screen reader reads them one by one.
 *
 * "1234" -> "1 2 3 4 "
 */
internal val TextView.readableNumberText: String
    get() {
        return text.replace("\\d|\\\\".toRegex()) { matchResult ->
            "${matchResult.value} "
        }
    }

/**
 * Rewrites "mm:ss" times preceded by whitespace so a screen reader reads them as minutes and seconds.
 */
internal val TextView.readableTimeText: String
    get() {
        // The match includes the leading whitespace, which stays on the minute part. " 05:30"
        // becomes " 05 minute 30 second".
        return text.replace("\\s(\\d{2}:\\d{2})".toRegex()) { matchResult ->
            val durationSplit = matchResult.value.split(":")
            val minute = durationSplit[0]
            val second = durationSplit[1]
            "$minute minute $second second"
        }
    }

/**
 * The getter reports the resolved importance, which can include auto. The setter only ever writes
 * YES or NO.
 */
var View.isImportantForAccessibilityWrapper: Boolean
    get() = isImportantForAccessibility()
    set(isImportant) {
        if (isImportant) {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }
