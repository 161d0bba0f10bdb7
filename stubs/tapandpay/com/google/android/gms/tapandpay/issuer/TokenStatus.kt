// Stands in for the Google Pay issuer SDK's com.google.android.gms.tapandpay.issuer.TokenStatus.
package com.google.android.gms.tapandpay.issuer

class TokenStatus(val tokenState: Int, val isSelected: Boolean)
