/*
 * Manages the user's OAuth session against an OpenID Connect server using AppAuth: restoring the
 * saved AuthState, password login, SDK client login, refresh-token renewal and logout. Token calls
 * all go through doTokenRequest, which turns AppAuth's callback into an Rx Single and saves the
 * updated AuthState on success. nextTokenBroadcast shares a single refresh among concurrent
 * subscribers through the isTokenRefreshInFlight flag and the tokenReceiver relay. Refreshes start
 * once the pincode subject reports PASSED, and again on each interval event. Logout clears stored
 * state and cookies, resets the pincode status and the Koin "user_session_context" scope, and can
 * relaunch an entry activity.
 */
package co.syvelix.di

import android.app.Application
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.ValueCallback

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.auth.IdpLoggingConnectionBuilder
import co.syvelix.auth.tokenRefreshTimestamps
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.sdk.AuthSDKRequest
import co.syvelix.data.model.service.sdk.AuthSDKResponse
import co.syvelix.data.preferences.PreferencesManager
import co.syvelix.data.preferences.SecurePreferences
import co.syvelix.data.repository.ClientAuthRepository
import co.syvelix.sdk.data.model.ZipSDKClientCredential
import co.syvelix.util.EventType
import co.syvelix.util.ForceLogoutException
import co.syvelix.util.NotLoggedInException
import co.syvelix.util.ZipLogger
import co.syvelix.util.clearAnalyticsUser
import co.syvelix.util.logEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.osVersionLessThanAndroidN
import co.syvelix.view.login.LoginActivity
import co.syvelix.view.sdk.ZipSDKInternalManager
import co.syvelix.view.welcome.InitActivity

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ClientSecretBasic
import net.openid.appauth.GrantTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin

/**
 * Owns the AppAuth state and service for the app session; the constructor subscriptions in init
 * start working as soon as an instance is built.
 */
class AuthManager(
        val app: Application,
        intervalUpdateEvents: Observable<Boolean>,
        val pincodeSubject: BehaviorSubject<PincodeStatus>,
        cryptoResultSubject: PublishSubject<Boolean>
) : ZipLogger {

    private val authorizationEndpointUri = Uri.parse(app.getString(R.string.oidc_host, "/connect/authorize"))
    private val tokenEndpointUri = Uri.parse(app.getString(R.string.oidc_host, "/connect/token"))
    private val authConfig = AuthorizationServiceConfiguration(authorizationEndpointUri, tokenEndpointUri)

    internal val zipClientSecret: ClientSecretBasic = ClientSecretBasic(app.getString(R.string.oidc_client_secret))
    private val zipClientId: String = app.getString(R.string.oidc_client_id)

    val defaultCredentials = ZipSDKClientCredential(
            ZipApp.context.getString(R.string.zip_client_id),
            ZipApp.context.getString(R.string.zip_client_secret)
    )

    /**
     * A saved AuthState is reused only if its service configuration is non-null and both of its
     * endpoints equal the URIs configured above. Otherwise a fresh AuthState is created and saved
     * at once, so a saved session for other endpoints is dropped.
     */
    val authState: AuthState = SecurePreferences.savedAuthState
            ?.takeIf { authState ->
                with(authState.authorizationServiceConfiguration) {
                    this != null &&
                            (authorizationEndpoint == authorizationEndpointUri &&
                                    tokenEndpoint == tokenEndpointUri)
                }
            }
            ?: AuthState(authConfig).also { authState -> SecurePreferences.savedAuthState = authState }

    /**
     * The custom connection builder receives this instance, which it can use as its ZipLogger.
     */
    internal val authService =
            AuthorizationService(app, AppAuthConfiguration.Builder()
                    .setConnectionBuilder(IdpLoggingConnectionBuilder(app, this)).build())

    private val clientAuthRepository: ClientAuthRepository
        get() = ZipApp.context.get()

    /**
     * Replaced with getOrCreateScope after each successful login, and closed by logout unless the
     * reason is a forced logout.
     */
    private var userSessionScope = app.getKoin().getScope("user_session_context")

    var isTokenRefreshInFlight = false
        private set

    /**
     * Subscribers that arrive while a refresh is running wait on this relay for the result that
     * the running refresh pushes through doOnNext.
     */
    internal val tokenReceiver = PublishRelay.create<ApiResult<TokenResponse>>()

    /**
     * The first subscriber sets the flag and starts a real refresh, and later subscribers get the
     * relay instead until doFinally clears the flag. Running subscribe and unsubscribe on
     * Schedulers.single() serializes the check-and-set on one thread. flatMap wraps errors as
     * ApiError so the stream never errors, and take(1) ends each subscription after the first
     * result.
     */
    val nextTokenBroadcast: Observable<ApiResult<TokenResponse>> =
            Observable.defer<ApiResult<TokenResponse>> {
                if (!isTokenRefreshInFlight) {
                    isTokenRefreshInFlight = true

                    doTokenRefreshRequest()
                            .toObservable()
                            .flatMap(
                                    { tokenResponse -> Observable.just<ApiResult<TokenResponse>>(ApiSuccess(tokenResponse)) },
                                    { throwable -> Observable.just<ApiResult<TokenResponse>>(ApiError(throwable)) },
                                    { Observable.empty<ApiResult<TokenResponse>>() }
                            )
                            .doOnNext(tokenReceiver)
                            .doFinally {
                                isTokenRefreshInFlight = false
                            }
                } else tokenReceiver
            }
                    .subscribeOn(Schedulers.single())
                    .unsubscribeOn(Schedulers.single())
                    .take(1)

    /**
     * On the first PASSED pincode status, one refresh runs and its failure decides the outcome: a
     * rejected grant forces logout, a missing refresh token is ignored, and any other error
     * cancels the next two auth requests.
     */
    init {
        pincodeSubject
                .filter { it == PincodeStatus.PASSED }
                .take(1)
                .flatMap { nextTokenBroadcast }
                .subscribe { result ->
                    when (result) {
                        is ApiSuccess -> result.data
                        is ApiError -> {
                            val ex = result.throwable
                            when {
                                ex is AuthorizationException && ex == AuthorizationException.TokenRequestErrors.INVALID_GRANT -> {
                                    // The server rejected the refresh token, so the user is logged out
                                    logNonFatalException(ForceLogoutException(ex))
                                    // Gives "error (description)" when the server sent a
                                    // description, otherwise just the error code.
                                    val logString = ex.run { errorDescription?.let { "$error ($errorDescription)" } ?: error }
                                    app.logEvent(page = "landing", action = logString, label = "Failure auto sign in")
                                    logout(logoutReason = LogoutReason.FORCE_LOGOUT)
                                }
                                ex is NotLoggedInException -> Unit // No refresh token exists
                                else -> {
                                    logNonFatalException(ex)
                                    cancelFutureApiRequestCount = AtomicInteger(2) // The next two requests are cancelled
                                }
                            }
                        }
                    }
                }
        // Before Android N, a false crypto result forces a logout with the hardware-failure
        // reason.
        if (osVersionLessThanAndroidN) {
            cryptoResultSubject.filter { found -> !found }.subscribe { logout(logoutReason = LogoutReason.FORCE_LOGOUT_HARDWARE_FAILURE) }
        }
        // Each interval event starts a refresh that waits until the pincode is PASSED; switchMap
        // drops a refresh still pending from an earlier event.
        intervalUpdateEvents
                .switchMap { nextTokenBroadcast.delaySubscription(pincodeSubject.filter { it == PincodeStatus.PASSED }) }
                .subscribe()
    }

    fun isLoggedIn(): Boolean {
        return authState.isAuthorized
    }

    /**
     * Set by init after a refresh error other than an invalid grant or a missing refresh token.
     */
    var cancelFutureApiRequestCount: AtomicInteger? = null
    /**
     * Each read decrements the counter and is true while the value before decrementing was
     * positive. Starting from 2: true (2 becomes 1), true (1 becomes 0), then false from then on
     * while the count goes negative. A null counter reads false.
     */
    val shouldCancelAuthRequest: Boolean
        get() = cancelFutureApiRequestCount?.takeIf { it.getAndDecrement() > 0 } != null

    /**
     * Applies the caller's builder settings to a request that already carries the configured
     * endpoints and client id.
     */
    private fun tokenRequest(init: TokenRequest.Builder.() -> Unit): Single<TokenResponse> {
        return TokenRequest.Builder(authConfig, zipClientId)
                .apply(init)
                .build()
                .let { doTokenRequest(it) }
    }

    /**
     * Success is observed on the main thread, where the user session scope is fetched or created
     * for the new session.
     */
    private fun loginRequest(grantType: String, additionalParameters: Map<String, String>): Single<TokenResponse> {
        val params = TokenRequest.Builder(authConfig, zipClientId)
                .apply {
                    setGrantType(grantType)
                    setAdditionalParameters(additionalParameters)
                }
                .build()
        return doTokenRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    userSessionScope = app.getKoin().getOrCreateScope("user_session_context")
                }
    }

    fun login(username: String, password: String): Single<TokenResponse> {
        return loginRequest("password", mapOf("username" to username, "password" to password))
    }

    /**
     * Both overloads emit only the first result from the repository and deliver it on the main
     * thread.
     */
    fun clientSDKLogin(credential: ZipSDKClientCredential): Observable<ApiResult<AuthSDKResponse>> {
        return clientAuthRepository
            .apiMethod(constructSDKRequest(credential.applicationId, credential.clientSecret))
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun clientSDKLogin(clientId: String, clientSecret: String): Observable<ApiResult<AuthSDKResponse>> {
        return clientAuthRepository
            .apiMethod(constructSDKRequest(clientId, clientSecret))
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Carries the app's own OIDC client id and secret together with the caller's application
     * credentials, using the "secret" grant type and a fixed scope list.
     */
    private fun constructSDKRequest(clientId: String, clientSecret: String): AuthSDKRequest {
        return AuthSDKRequest(
            clientId = zipClientId,
            clientSecret = app.getString(R.string.oidc_client_secret),
            appClientId = clientId,
            appClientSecret = clientSecret,
            grantType = "secret",
            scope = "offline_access openid sdk_native read_balances create_charges create_checkouts profile")
    }

    /**
     * With no stored refresh token this fails with NotLoggedInException, which init treats as
     * nothing to do.
     */
    internal fun doTokenRefreshRequest(): Single<TokenResponse> {
        return authState.refreshToken?.let { refreshToken ->
            TokenRequest.Builder(authConfig, zipClientId)
                    .apply {
                        setGrantType(GrantTypeValues.REFRESH_TOKEN)
                        setRefreshToken(refreshToken)
                    }
                    .build()
                    .let { doTokenRequest(it) }
        } ?: Single.error(NotLoggedInException())
    }

    /**
     * Bridges AppAuth's callback into a Single. The log fields are filled inside the callback, so
     * the log message reflects the state after the response arrives.
     */
    private fun doTokenRequest(tokenRequest: TokenRequest): Single<TokenResponse> {
        return Single.create<TokenResponse> { emitter ->
            var outcome: String? = null
            var requestTag: String? = null
            var refreshToken: String? = null

            // Only the tail of the token is logged
            fun getLogMessage() = "${tokenRequest.grantType} token request with token ${refreshToken?.takeLast(4)} at $requestTag -- $outcome"

            // tryOnError avoids an undeliverable-error crash if the subscriber has already
            // disposed.
            fun handleError(channel: String, ex: Throwable) {
                outcome = "$channel error"
                FirebaseCrashlytics.getInstance().log(getLogMessage())
                logNonFatalException(ex)
                app.logEvent(EventType.USER_ACTION, "login", action = "${tokenRequest.grantType} $outcome", label = requestTag)
                emitter.tryOnError(ex)
            }

            // authState is updated in place and written back to SecurePreferences before the emit,
            // so subscribers see the stored tokens. The refresh timestamp map is cleared on every
            // success.
            fun handleSuccess(newTokenResponse: TokenResponse) {
                outcome = "success"
                // Save auth state for later use
                SecurePreferences.savedAuthState = authState.also { it.update(newTokenResponse, null) }
                FirebaseCrashlytics.getInstance().log(getLogMessage())
                app.logEvent(EventType.USER_ACTION, "login", action = "${tokenRequest.grantType} $outcome", label = requestTag)
                tokenRefreshTimestamps.clear()
                if (!emitter.isDisposed) emitter.onSuccess(newTokenResponse)
            }

            try {
                authService.performTokenRequest(tokenRequest, zipClientSecret) { newTokenResponse, ex ->
                    refreshToken = authState.refreshToken?.also {
                        requestTag = tokenRefreshTimestamps[it]
                    }

                    if (ex != null) {
                        handleError("appauth", ex)
                    } else {
                        if (newTokenResponse != null) {
                            try {
                                // A failure while saving or logging is reported as a "client"
                                // error instead of escaping the AppAuth callback.
                                handleSuccess(newTokenResponse)
                            } catch (ex: Throwable) {
                                handleError("client", ex)
                            }
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Covers exceptions thrown synchronously while starting the request.
                emitter.onError(ex)
            }
        }
    }

    /**
     * Local state is cleared first, and then the user is routed by reason. With the default
     * arguments, InitActivity opens as a new task that clears the back stack. When the relaunch is
     * off, LoginActivity opens only after too many failed PIN attempts, and in other cases no
     * activity opens.
     */
    fun logout(
            shouldLaunchInitActivity: Boolean = true,
            logoutReason: LogoutReason = LogoutReason.GENERAL_LOGOUT
    ) {
        clearSavedUserState()
        // Runs on the main dispatcher and removes persistent cookies as well as session cookies.
        GlobalScope.launch(Dispatchers.Main) { removeAllCookies(false) }
        app.clearAnalyticsUser()
        ZipSDKInternalManager.getInstance().logout()
        // Emitting REQUIRED keeps the PASSED filters in init from starting refreshes until the
        // user passes the pincode again.
        pincodeSubject.onNext(PincodeStatus.REQUIRED)
        app.getKoin().recreateScope("user_session_context")

        when {
            shouldLaunchInitActivity -> {
                app.startActivity(app.intentFor<InitActivity>(
                        "LOGOUT_REASON" to logoutReason.name
                ).newTask().clearTask())
            }
            !shouldLaunchInitActivity && (logoutReason == LogoutReason.OVER_PIN_MAX_FAILED_ATTEMPTS ) -> {
                app.startActivity(app.intentFor<LoginActivity>(
                        "LOGOUT_REASON" to logoutReason.name
                ).newTask().clearTask())
            }
        }

        when {
            // Forced logouts leave the current session scope open, and every other reason closes
            // it.
            logoutReason == LogoutReason.FORCE_LOGOUT || logoutReason == LogoutReason.FORCE_LOGOUT_HARDWARE_FAILURE -> null
            else -> userSessionScope.close()
        }
    }

    /**
     * Wipes user preferences and resets the in-memory AuthState; the saved copy in
     * SecurePreferences is overwritten only on the next successful token response.
     */
    private fun clearSavedUserState() {
        PreferencesManager.clearUserPreferences()
        authState.update(null)
    }

    /**
     * Flushes the CookieManager to storage after removal, then calls the optional callback. By
     * default it removes only session cookies.
     */
    fun removeAllCookies(onlySessionCookies: Boolean = true, callback: (() -> Unit)? = null) {
        CookieManager.getInstance().let { cookieManager ->
            ValueCallback<Boolean> { cookieManager.flush(); callback?.invoke() }.let {
                if (onlySessionCookies) cookieManager.removeSessionCookies(it)
                else cookieManager.removeAllCookies(it)
            }
        }
    }


}
