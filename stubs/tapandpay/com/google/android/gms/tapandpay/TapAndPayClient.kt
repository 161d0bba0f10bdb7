// Stands in for the Google Pay issuer SDK's com.google.android.gms.tapandpay.TapAndPayClient: a plain device
// wallet. The device starts with no active wallet and no tokens, so activeWalletId fails with
// TAP_AND_PAY_NO_ACTIVE_WALLET and getTokenStatus with TAP_AND_PAY_TOKEN_NOT_FOUND. createWallet makes the
// wallet, pushTokenize lists the pushed card's token (its issuer token id comes from the opaque payment card,
// as the token service provider reads it there) and requestSelectToken makes a listed token the selected one;
// each opens a Google Pay screen, where the user spends a second before the change is made; then it tells the
// data-changed listeners and answers the calling activity with an activity result for its request code, as
// Google Pay's screens do. Tests may give the device a wallet through setDeviceWalletForTest.
package com.google.android.gms.tapandpay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest
import com.google.android.gms.tapandpay.issuer.TokenStatus
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import org.json.JSONObject

class TapAndPayClient private constructor(private val context: Context) {

    val activeWalletId: Task<String>
        get() = walletId?.let { Tasks.forResult(it) } ?: failure(TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET)

    val stableHardwareId: Task<String>
        get() = Tasks.forResult(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")

    fun getTokenStatus(tokenServiceProvider: Int, issuerTokenId: String): Task<TokenStatus> =
        tokens[issuerTokenId]?.let { Tasks.forResult(it) } ?: failure(TapAndPayStatusCodes.TAP_AND_PAY_TOKEN_NOT_FOUND)

    fun createWallet(activity: Activity, requestCode: Int) = onScreen(activity, requestCode) {
        walletId = walletId ?: "wallet-" + UUID.randomUUID()
        Activity.RESULT_OK
    }

    fun pushTokenize(activity: Activity, request: PushTokenizeRequest, requestCode: Int) {
        val card = JSONObject(String(Base64.decode(request.opaquePaymentCard, Base64.DEFAULT)))
        val issuerTokenId = card.getString("tokenReferenceId")
        onScreen(activity, requestCode, Intent().putExtra("extra_issuer_token_id", issuerTokenId)) {
            tokens = tokens + (issuerTokenId to TokenStatus(TapAndPay.TOKEN_STATE_ACTIVE, false))
            Activity.RESULT_OK
        }
    }

    fun requestSelectToken(activity: Activity, tokenReferenceId: String, tokenServiceProvider: Int, requestCode: Int) =
        onScreen(activity, requestCode) {
            if (tokenReferenceId !in tokens) return@onScreen Activity.RESULT_CANCELED
            tokens = tokens.mapValues { (id, status) -> TokenStatus(status.tokenState, id == tokenReferenceId) }
            Activity.RESULT_OK
        }

    /** Google Pay's screen for a request: after the user's second on it, [change] is made and gives the result code. */
    private fun onScreen(activity: Activity, requestCode: Int, data: Intent? = null, change: () -> Int) {
        Handler(Looper.getMainLooper()).postDelayed({ answer(activity, requestCode, change(), data) }, SCREEN_MILLIS)
    }

    /** Tells the listeners of the change, then hands the result to the activity that asked, on the main thread. */
    private fun answer(activity: Activity, requestCode: Int, resultCode: Int, data: Intent? = null) {
        tellListeners()
        Handler(Looper.getMainLooper()).post {
            Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Intent::class.java).apply { isAccessible = true }.invoke(activity, requestCode, resultCode, data)
        }
    }

    fun registerDataChangedListener(listener: TapAndPay.DataChangedListener) {
        synchronized(listeners) { listeners += listener }
    }

    fun removeDataChangedListener(listener: TapAndPay.DataChangedListener) {
        synchronized(listeners) { listeners -= listener }
    }

    companion object {
        /** The user's time on a Google Pay screen. */
        private const val SCREEN_MILLIS = 1000L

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
            tellListeners()
        }

        private fun tellListeners() {
            val toTell = synchronized(listeners) { listeners.toList() }
            Handler(Looper.getMainLooper()).post { toTell.forEach { it.onDataChanged() } }
        }

        private fun <T> failure(statusCode: Int): Task<T> = Tasks.forException(ApiException(Status(statusCode)))
    }
}
