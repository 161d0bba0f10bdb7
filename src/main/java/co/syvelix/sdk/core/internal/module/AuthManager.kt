/*
 * Persists the checkout and payment AuthState tokens in encrypted shared preferences, each as a
 * JSON string under its own key. One instance exists per process through SingletonHolder. Each
 * setter also records its flow in UserPreferences.lastUpdatedFlow, which the tracking interceptor
 * reads to pick a token. Read and write failures are logged and tracked, not thrown, so a failed
 * read returns null.
 */
package co.syvelix.sdk.core.internal.module

import android.content.Context

import co.syvelix.sdk.common.internal.di.SingletonHolder
import co.syvelix.sdk.common.internal.preferences.ZipEncryptedSharedPreferences
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.AuthState
import co.syvelix.sdk.core.internal.data.model.FlowType
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.data.preference.UserPreferences
import co.syvelix.sdk.core.internal.data.repository.AuthRepository
import co.syvelix.sdk.core.internal.error.exception.AuthStateNotPersistException
import co.syvelix.sdk.core.internal.helper.ext.launchWithDefaultErrorHandler
import co.syvelix.sdk.core.internal.helper.ext.logThrowable
import co.syvelix.sdk.core.internal.helper.ext.notNullAndBlank
import co.syvelix.sdk.core.internal.helper.ext.zipSDKLogger

internal class AuthManager private constructor(context: Context) {

    companion object : SingletonHolder<AuthManager, Context>(::AuthManager)

    private val encryptedSharedPreferences = ZipEncryptedSharedPreferences().create(context)

    var clientToken: AuthState?
        set(value) {
            try {
                encryptedSharedPreferences.putString("oauth_token", value?.toJsonSerializedString())
                // Runs after the write even when value is null, so clearing a token still marks
                // its flow as last updated. If putString throws, this line is skipped.
                UserPreferences.lastUpdatedFlow = FlowType.CHECKOUT.ordinal
            } catch (e: Exception) {
                AuthStateNotPersistException(e).logThrowable(shouldTracked = true)
            }
        }
        get() =
            try {
                // Every access reads and parses the stored JSON again; nothing is cached in
                // memory.
                AuthState.fromJsonSerializedString(encryptedSharedPreferences.getString("oauth_token", null))
            } catch (e: Exception) {
                AuthStateNotPersistException(e).logThrowable(shouldTracked = true)
                null
            }

    var paymentToken: AuthState?
        set(value) {
            try {
                encryptedSharedPreferences.putString("payment_token", value?.toJsonSerializedString())
                UserPreferences.lastUpdatedFlow = FlowType.SUBSCRIPTION.ordinal
            } catch (e: Exception) {
                AuthStateNotPersistException(e).logThrowable(shouldTracked = true)
            }
        }
        get() =
            try {
                AuthState.fromJsonSerializedString(encryptedSharedPreferences.getString("payment_token", null))
            } catch (e: Exception) {
                AuthStateNotPersistException(e).logThrowable(shouldTracked = true)
                null
            }

    /**
     * Only the client token counts, so a stored payment token alone never makes this true.
     */
    val isLoggedIn get() = clientToken?.accessToken?.notNullAndBlank() == true

    fun logout() {
        zipSDKLogger.debug("Logging user out")
        TrackingModule.trackAuthEvent(ZipSDKAnalyticEvent.Action.LOGOUT, "Retrieve auth state")
        // The refresh token is read before the coroutine starts. The prefs are cleared
        // synchronously below, so reading it inside the coroutine could find nothing.
        val refreshToken = clientToken?.refreshToken
        // The revoke runs in the background and logout returns without waiting. With no refresh
        // token, no revoke call is made.
        ZipSDKContext.appLifecycleCoroutineScope.launchWithDefaultErrorHandler {
            refreshToken?.let {
                zipSDKLogger.verbose("Start to revoke tokens...")
                TrackingModule.trackAuthEvent(ZipSDKAnalyticEvent.Action.LOGOUT, "Revoke tokens")
                AuthRepository.revokeTokens(it)
            }
        }
        // Clear all the persisted tokens from both OAuth2 and Tokenisation
        encryptedSharedPreferences.clear()
        // This also clears lastUpdatedFlow, so tracking calls after logout carry no Authorization
        // header.
        UserPreferences.clear()
        zipSDKLogger.debug("Logged user out")
    }
}
