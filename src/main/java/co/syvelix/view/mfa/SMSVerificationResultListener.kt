/*
 * Receives the SMS consent intent, or the exception raised while delivering it.
 */
package co.syvelix.view.mfa

import android.content.Intent

interface SMSVerificationResultListener {

    fun onSuccess(intent: Intent)

    fun onFail(e: Exception)
}
