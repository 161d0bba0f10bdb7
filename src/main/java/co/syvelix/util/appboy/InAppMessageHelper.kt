/*
 * These helpers handle follow-ups to in-app messages. They build a feedback email from string
 * resources, open the app's store listing, and match a key that names an in-app message type.
 */
package co.syvelix.util.appboy

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import android.widget.Toast
import co.syvelix.R
import co.syvelix.util.openUriInBrowser
import co.syvelix.util.sendEmail

/**
 * The whole key must match, ignoring case, so "IAM_TYPE", "iam type" and "Iam_Type" all count.
 */
val IAM_TYPE_REGEX = Regex("iam[_ ]type", RegexOption.IGNORE_CASE)

fun Context.sendNotLikeUsEmail() =
    sendEmail(
        "mailto:${getString(R.string.not_like_us_email_address)}?subject=${Uri.encode(
            getString(R.string.not_like_us_email_subject)
        )}&body=${Uri.encode(getString(R.string.not_like_us_email_body_text))}"
    )

fun Context.rateUsInPlayStore() {
    try {
        openUriInBrowser(
            "http://play.google.com/store/apps/details?id=" + packageName
        )
    } catch (e: ActivityNotFoundException) {
        // Shown when no activity can open the store link.
        Toast.makeText(this, "You haven't installed any browser or app market yet.", Toast.LENGTH_SHORT).show()
    }
}
