// Stands in for the Google Pay issuer SDK's com.google.android.gms.tapandpay.TapAndPayStatusCodes.
package com.google.android.gms.tapandpay

object TapAndPayStatusCodes {
    const val TAP_AND_PAY_NO_ACTIVE_WALLET = 15002
    const val TAP_AND_PAY_TOKEN_NOT_FOUND = 15003
}
