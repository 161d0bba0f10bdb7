/*
 * Filters SMS retrieval broadcasts and passes the consent intent from a successful status to the
 * listener through a weak reference. Broadcasts with another action, a missing or non-success
 * status, or no consent intent produce no callback. A callback is also skipped when the reference
 * no longer holds a listener.
 */
package co.syvelix.view.mfa

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import java.lang.ref.WeakReference

/**
 * Receives SMS User Consent broadcasts and forwards the consent intent to the listener.
 */
class SmsVerificationReceiver(val listener: SMSVerificationResultListener) : BroadcastReceiver() {

    private val listenerReference = WeakReference(listener)

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            // The as? cast yields null when the status extra is missing or is not a Status, and
            // that fails the check below.
            val status = extras?.get(SmsRetriever.EXTRA_STATUS) as? Status

            if (status?.statusCode == CommonStatusCodes.SUCCESS) {
                // Get consent intent
                val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)

                // Exceptions thrown by the listener's onSuccess are passed to its onFail.
                try {
                    consentIntent?.let {
                        listenerReference.get()?.onSuccess(consentIntent)
                    }
                } catch (e: Exception) {
                    listenerReference.get()?.onFail(e)
                }
            }
        }
    }
}
