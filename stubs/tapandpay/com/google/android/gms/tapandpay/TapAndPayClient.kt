// Stands in for the Google Pay issuer SDK's com.google.android.gms.tapandpay.TapAndPayClient. There is
// no Google Pay wallet behind it: the device has no active wallet and no tokens, so activeWalletId
// fails with TAP_AND_PAY_NO_ACTIVE_WALLET and getTokenStatus with TAP_AND_PAY_TOKEN_NOT_FOUND. The
// wallet screens (createWallet, pushTokenize, requestSelectToken) do not exist here, so those calls
// start nothing and no activity result comes back. Tests may give the device a wallet through
// setDeviceWalletForTest.
package com.google.android.gms.tapandpay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest
import com.google.android.gms.tapandpay.issuer.TokenStatus
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class TapAndPayClient private constructor(private val context: Context) {

    val activeWalletId: Task<String>
        get() = walletId?.let { Tasks.forResult(it) } ?: failure(TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET)

    val stableHardwareId: Task<String>
        get() = Tasks.forResult(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")

    fun getTokenStatus(tokenServiceProvider: Int, issuerTokenId: String): Task<TokenStatus> =
        tokens[issuerTokenId]?.let { Tasks.forResult(it) } ?: failure(TapAndPayStatusCodes.TAP_AND_PAY_TOKEN_NOT_FOUND)

    fun createWallet(activity: Activity, requestCode: Int) = Unit

    fun pushTokenize(activity: Activity, request: PushTokenizeRequest, requestCode: Int) = Unit

    fun requestSelectToken(activity: Activity, tokenReferenceId: String, tokenServiceProvider: Int, requestCode: Int) = Unit

    fun registerDataChangedListener(listener: TapAndPay.DataChangedListener) {
        synchronized(listeners) { listeners += listener }
    }

    companion object {
        @Volatile
        private var walletId: String? = null

        @Volatile
        private var tokens: Map<String, TokenStatus> = emptyMap()

        private val listeners = mutableListOf<TapAndPay.DataChangedListener>()

        @JvmStatic
        fun getClient(context: Context): TapAndPayClient = TapAndPayClient(context.applicationContext)

        /**
         * For tests only: the device's wallet id (null: no active wallet) and its tokens by issuer token
         * id. Registered listeners hear of the change on the main thread.
         */
        @JvmStatic
        fun setDeviceWalletForTest(walletId: String?, tokens: Map<String, TokenStatus> = emptyMap()) {
            this.walletId = walletId
            this.tokens = tokens
            val toTell = synchronized(listeners) { listeners.toList() }
            Handler(Looper.getMainLooper()).post { toTell.forEach { it.onDataChanged() } }
        }

        private fun <T> failure(statusCode: Int): Task<T> = Tasks.forException(ApiException(Status(statusCode)))
    }
}
