package co.syvelix.sdk.login.internal.module

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.core.app.ActivityCompat

import co.syvelix.sdk.common.internal.di.FactoryHolder
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.Constants
import co.syvelix.sdk.core.internal.data.model.FlowType
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.data.repository.AuthRepository
import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ZipSDKInternalError
import co.syvelix.sdk.core.internal.helper.ext.CoroutineLifecycleOwner
import co.syvelix.sdk.core.internal.helper.ext.api
import co.syvelix.sdk.core.internal.helper.ext.zipSDKLogger
import co.syvelix.sdk.core.internal.module.AuthManager
import co.syvelix.sdk.core.internal.module.TrackingModule
import co.syvelix.sdk.core.internal.ui.base.AbstractActivity
import co.syvelix.sdk.login.R
import co.syvelix.sdk.login.internal.data.model.AuthResultHandler
import co.syvelix.sdk.login.internal.ui.AuthActivity

internal class AuthModule private constructor(
    private val authResultHandler: AuthResultHandler
) {

    /**
     * Companion object to support factory pattern,
     *
     * @see FactoryHolder
     */
    companion object : FactoryHolder<AuthModule, AuthResultHandler>(::AuthModule)

    /**
     * A getter function to retrieve the flow type which is required to handle the auth request code
     *
     * @see FlowType
     */
    private val authType: FlowType
        get() = ZipSDKContext.currentFlowType

    /**
     * [AuthManager] class which is used to save and retrieve the client tokens
     *
     * @see AuthManager
     */
    private val authManager by lazy {
        // Lazy, so appContext is first read when a token is needed, not when the module is built.
        AuthManager.getInstance(
            ZipSDKContext.appContext
        )
    }

    /**
     * A function to check whether refresh token is exist and available,
     *  if so then trigger refresh request otherwise open [AuthActivity] to do normal auth request
     *
     * @param act activity which requests the auth
     *
     * @see AuthActivity
     */
    fun doAuth(act: AbstractActivity) {
        try {
            // The refresh path runs only when tokens exist and the flow is CHECKOUT. Every other
            // flow always opens AuthActivity, even with saved tokens.
            if (authManager.isLoggedIn && authType == FlowType.CHECKOUT) {
                zipSDKLogger.debug("Start to request access token through refresh token...")
                // For internal use, success is reported straight away and the saved tokens are not
                // refreshed.
                if (ZipSDKContext.isZipInternalUse) {
                    authResultHandler.onAuthSuccess()
                } else {
                    act.handleRefreshRequest()
                }

            } else {
                zipSDKLogger.verbose("Start to request access token through authorisation code...")
                // Forcing web view login
                val isForceWebLogin = act.intent.getBooleanExtra("co.syvelix.sdk.ForceWebLogin", false)
                val requestCode = authType.authRequestCode
                val pairs = arrayOf<Pair<String, Any?>>("co.syvelix.sdk.ForceWebLogin" to isForceWebLogin)
                val intent = Intent(act, AuthActivity::class.java)
                for ((key, value) in pairs) {
                    // This when has no else branch, so a null value or a type not listed here is
                    // never added to the intent.
                    when (value) {
                        is String -> intent.putExtra(key, value)
                        is Bundle -> intent.putExtra(key, value)
                        is Parcelable -> intent.putExtra(key, value)
                        is Int -> intent.putExtra(key, value)
                        is Long -> intent.putExtra(key, value)
                        is Float -> intent.putExtra(key, value)
                        is Byte -> intent.putExtra(key, value)
                        is Short -> intent.putExtra(key, value)
                        is Double -> intent.putExtra(key, value)
                        is Boolean -> intent.putExtra(key, value)
                    }
                }
                // The result comes back through handleAuthResult. It is matched against the same
                // authRequestCode, so it is dropped if the flow type changes in between.
                ActivityCompat.startActivityForResult(act, intent, requestCode, null)
                act.overridePendingTransition(R.anim.co_syvelix_fade_in, 0)
            }
        } catch (e: Throwable) {
            // Any failure clears the tokens and recreates the activity, so the next attempt does
            // not reuse the same saved tokens.
            zipSDKLogger.error(throwable = e)
            authManager.logout()
            act.recreate()
        }
    }

    /**
     * A function to handle refresh request. Read stored auth tokens and triggers refresh tokens flow. If it returns successful result then saves the new tokens and reports auth success
     *
     * @see AuthRepository.refreshTokens
     */
    private fun CoroutineLifecycleOwner.handleRefreshRequest() {
        val sessionFlowName = "Retrieve auth state"
        TrackingModule.trackAuthEvent(
            action = ZipSDKAnalyticEvent.Action.AUTO_LOGIN,
            label = sessionFlowName
        )
        authManager.clientToken?.let { savedAuth ->
            val authRequestName = "Refresh tokens"
            TrackingModule.trackAuthEvent(
                action = ZipSDKAnalyticEvent.Action.AUTO_LOGIN,
                label = authRequestName
            )
            api(
                onInvoke = { AuthRepository.refreshTokens(savedAuth.refreshToken) },
                onError = { error ->
                    if (error.errorSubType == ErrorSubType.AUTH_INVALID_GRANT) authManager.logout()
                    authResultHandler.onAuthError(ZipSDKInternalError(error))
                },
                onSuccess = { data ->
                    zipSDKLogger.debug("Successfully fetched refresh token!")
                    val saveRefreshStateName = "Save tokens"
                    TrackingModule.trackAuthEvent(
                        action = ZipSDKAnalyticEvent.Action.AUTO_LOGIN,
                        label = saveRefreshStateName
                    )
                    authManager.clientToken = data
                    authResultHandler.onAuthSuccess()
                }
            )
        } ?: Unit.also {
            // A logged-in state with no readable client token is treated as broken. Tokens are
            // cleared and an error is reported without a message.
            zipSDKLogger.error("Failed to request refresh token")
            authManager.logout()
            authResultHandler.onAuthError()
        }
    }

    /**
     * A function to handle the auth result received from the [AuthActivity]. If it is same as the defined request code then it forwards according to the given parameters
     *
     * @param requestCode request code for the activity result
     * @param resultCode result of the activity operation
     * @param data intent carrying the error message, if any
     *
     * @see AuthActivity
     */
    fun handleAuthResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code are ignored, and no handler callback fires.
        if (requestCode == authType.authRequestCode) {
            when (resultCode) {
                Constants.ZIP_RESULT_OK -> {
                    authResultHandler.onAuthSuccess()
                }

                Constants.ZIP_RESULT_FAILED -> {
                    authResultHandler.onAuthError(
                        ex = data?.getStringExtra("zip_sdk_error")
                    )
                }

                else -> {
                    authResultHandler.onAuthCancel()
                }
            }
        }
    }
}
