// Stands in for the Google Pay issuer SDK's com.google.android.gms.tapandpay.issuer.PushTokenizeRequest.
package com.google.android.gms.tapandpay.issuer

class PushTokenizeRequest private constructor(
    val opaquePaymentCard: ByteArray?,
    val network: Int,
    val tokenServiceProvider: Int,
    val displayName: String?,
    val lastDigits: String?,
    val userAddress: UserAddress?
) {
    class Builder {
        private var opaquePaymentCard: ByteArray? = null
        private var network = 0
        private var tokenServiceProvider = 0
        private var displayName: String? = null
        private var lastDigits: String? = null
        private var userAddress: UserAddress? = null

        fun setOpaquePaymentCard(opaquePaymentCard: ByteArray?) = apply { this.opaquePaymentCard = opaquePaymentCard }
        fun setNetwork(network: Int) = apply { this.network = network }
        fun setTokenServiceProvider(tokenServiceProvider: Int) = apply { this.tokenServiceProvider = tokenServiceProvider }
        fun setDisplayName(displayName: String?) = apply { this.displayName = displayName }
        fun setLastDigits(lastDigits: String?) = apply { this.lastDigits = lastDigits }
        fun setUserAddress(userAddress: UserAddress?) = apply { this.userAddress = userAddress }

        fun build() = PushTokenizeRequest(opaquePaymentCard, network, tokenServiceProvider, displayName, lastDigits, userAddress)
    }
}
