/*
 * Launches an email composer or a dialer from a Context. When no app can handle the intent, it
 * shows a short toast. Other launch failures are recorded as non-fatal.
 */
package co.syvelix.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.widget.Toast
import androidx.core.net.toUri

fun Context.sendEmail(mailTo: MailTo) {
    sendEmail(mailTo.toString())
}

fun Context.sendEmail(mailTo: String) {
    // With ACTION_SENDTO, only apps that handle the URI's scheme are offered, so the string must
    // carry its own mailto: prefix.
    val emailIntent = Intent(Intent.ACTION_SENDTO)
    emailIntent.data = Uri.parse(mailTo)
    try {
        startActivity(emailIntent)
    } catch (ex: ActivityNotFoundException) {
        Toast.makeText(this, "You haven't installed any email client app yet.", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        logNonFatalException(e)
    }
}

fun Context.dial(telUrl: String) {
    // Spaces are stripped first, so "tel:02 9999 0000" becomes "tel:0299990000". ACTION_DIAL only
    // prefills the dialer.
    val phoneIntent = Intent(Intent.ACTION_DIAL, telUrl.replace(" ", "").toUri())
    try {
        startActivity(phoneIntent)
    } catch (ex: ActivityNotFoundException) {
        Toast.makeText(this, "You haven't installed any dial client app yet.", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        logNonFatalException(e)
    }
}
