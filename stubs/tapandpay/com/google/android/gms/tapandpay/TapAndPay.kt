// Stands in for the Google Pay issuer SDK's com.google.android.gms.tapandpay.TapAndPay (not published
// to any public registry). See TapAndPayClient.kt for how the stand-in wallet behaves.
package com.google.android.gms.tapandpay

import android.content.Context

object TapAndPay {
    const val TOKEN_PROVIDER_VISA = 4

    const val TOKEN_STATE_UNTOKENIZED = 1
    const val TOKEN_STATE_PENDING = 2
    const val TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION = 3
    const val TOKEN_STATE_SUSPENDED = 4
    const val TOKEN_STATE_ACTIVE = 5
    const val TOKEN_STATE_FELICA_PENDING_PROVISIONING = 6

    @JvmStatic
    fun getClient(context: Context): TapAndPayClient = TapAndPayClient.getClient(context)

    /** Told when the wallet's tokens change. */
    fun interface DataChangedListener {
        fun onDataChanged()
    }
}
