/*
 * Runs one sign-in attempt as a single activity: it picks a login route in onCreate, waits for the
 * result, and finishes with success, error or cancel. An API challenge type in the launching
 * intent overrides the flow type. Without one, checkout tries the external app and falls back to
 * the website, while subscription always uses the website. Website results come back as a deep
 * link through onNewIntent, and app results come through onActivityResult. The flag set in onStop
 * lets onResume cancel when the user returns without a deep link, and verified web codes are
 * exchanged through the view model before AuthAgreementFragment is shown.
 */
package co.syvelix.sdk.login.internal.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import co.syvelix.sdk.core.internal.data.Constants
import co.syvelix.sdk.core.internal.data.model.AuthState
import co.syvelix.sdk.core.internal.data.model.FlowType
import co.syvelix.sdk.core.internal.data.model.api.challenge.ApiChallenge
import co.syvelix.sdk.core.internal.data.model.api.challenge.ApiChallengeType
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.error.exception.AgreementCancelledException
import co.syvelix.sdk.core.internal.error.exception.AuthAppLoginException
import co.syvelix.sdk.core.internal.error.exception.AuthCallbackStateNotMatchException
import co.syvelix.sdk.core.internal.error.exception.AuthCodeNotFoundException
import co.syvelix.sdk.core.internal.error.exception.AuthPaymentTokenNotFoundException
import co.syvelix.sdk.core.internal.error.exception.AuthStateNotFoundException
import co.syvelix.sdk.core.internal.error.exception.AuthWebLoginException
import co.syvelix.sdk.core.internal.helper.ext.api
import co.syvelix.sdk.core.internal.helper.ext.clearAndAddFragment
import co.syvelix.sdk.core.internal.helper.ext.clicks
import co.syvelix.sdk.core.internal.helper.ext.finishWithCancel
import co.syvelix.sdk.core.internal.helper.ext.finishWithError
import co.syvelix.sdk.core.internal.helper.ext.finishWithSuccess
import co.syvelix.sdk.core.internal.helper.ext.notNullAndBlank
import co.syvelix.sdk.core.internal.helper.ext.openUriInInternalBrowser
import co.syvelix.sdk.core.internal.helper.ext.viewModel
import co.syvelix.sdk.core.internal.module.TrackingModule
import co.syvelix.sdk.core.internal.ui.base.AbstractActivity
import co.syvelix.sdk.login.R

/**
 * [AuthActivity] handles OAuth interactions with the Zip Website and Zip App.
 * <br>
 * Step 1: Check does Zip App exist in device
 * If not, open the OAuth request in the browser and handle the returned code in onNewIntent(). (Login via Website)
 * If yes, launch App Intent and handle it in onActivityResult() by receiving tokens. (Login via Zip App)
 * Step 2: After website login, launch [AuthAgreementFragment] to let user acknowledge user agreement.
 * Step 3: Save tokens via [AuthViewModel]
 */
internal class AuthActivity : AbstractActivity() {
    private val authViewModel by viewModel<AuthViewModel>()

    /**
     * Starts false and becomes true on the first onStop, which happens once the browser or
     * external app covers this activity; onResume only acts on it after that point.
     */
    private var isAuthProcessing: Boolean = false

    /**
     * Looked up with findViewById on every access rather than cached, so it is only valid after
     * setContentView has run in onCreate.
     */
    private val touchCancelView: View
        get() = findViewById(R.id.view_touch_cancel)

    private var forceWebLogin = false

    /**
     * Read from the current intent's extras on each access, so after onNewIntent replaces the
     * intent it reflects the new extras. It is null when the "zip_api_challenge" parcelable is
     * absent.
     */
    private val challengeType: ApiChallengeType?
        get() = intent.extras?.getParcelable<ApiChallenge>("zip_api_challenge")?.type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.co_syvelix_activity_auth)

        // Must run before launchAuth, which reads forceWebLogin to decide between app and website
        // for checkout.
        setupFromIntent()
        renderView()
        launchAuth()
    }

    /**
     * Handle view interactions and update views.
     */
    private fun renderView() {
        touchCancelView.clicks {
            finishWithCancel()
        }
    }

    private fun setupFromIntent() {
        forceWebLogin = intent.getBooleanExtra("co.syvelix.sdk.ForceWebLogin", false)
    }

    // ------- OAuth Website Response Handling ---------

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent is needed so that onResume, which runs after this, sees the deep-link data and
        // does not cancel the attempt.
        setIntent(intent)

        intent?.data?.let { deepLinkUri ->
            handleDeepLink(deepLinkUri)
        }
    }

    override fun onResume() {
        super.onResume()

        val data = intent?.data
        // True for any data URI, even one without a code parameter; validating the code is left to
        // handleDeepLink. On the first onResume, isAuthProcessing is still false, so nothing
        // happens. After returning from the browser with no deep link, both conditions hold and
        // the activity cancels.
        val hasCode = intent != null && data != null

        // After deeplink flow finished,
        // if there is no authorisation code returned from website,
        // consider this authorisation failed.
        if (isAuthProcessing && !hasCode) finishWithCancel()
    }

    override fun onStop() {
        super.onStop()
        // After onStop,
        // if deeplink flow started,
        // it should go to onResume later.
        isAuthProcessing = true
    }

    /**
     * Both query parameters may be null; the handlers below turn a missing code or state into the
     * matching error.
     */
    private fun handleDeepLink(deepLinkUri: Uri) {
        logger.debug("Receiving authorisation code from remote...")

        val token = deepLinkUri.getQueryParameter("code")
        val stateKey = deepLinkUri.getQueryParameter("state")

        when (authViewModel.authType) {
            FlowType.CHECKOUT -> handleOAuthWebResult(token, stateKey)
            // In the subscription flow the "code" parameter is passed on as a payment token. For
            // any other flow type the deep link is ignored, and the activity stays open.
            FlowType.SUBSCRIPTION -> handlePaymentAuthResult(token, stateKey)
            else -> Unit
        }
    }

    // ------- OAuth Zip App Response Handling ---------

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only handle App login result when requestCode fit
        if (requestCode != 10001) return
        // Together with the check above, a result is only handled when its request code is 10001
        // and also equals the current flow's authRequestCode; anything else is ignored.
        if (requestCode != authViewModel.authType.authRequestCode) return

        /**
         * Only handle jsonTokens here.
         * If authorisation failed or cancelled,
         * [AuthActivity] should also be cancel.
         */
        if (data == null) {
            finishWithCancel()
            return
        }

        logger.debug("Receiving tokens from Zip app!")

        when (resultCode) {
            Constants.ZIP_RESULT_OK -> {
                // Handle Success, jsonTokens correct and agreement accepted by user
                data.getStringExtra("co.syvelix.sdk.ClientAuthState")?.let { jsonTokens ->
                    logger.debug("Saving Zip App tokens locally")

                    TrackingModule.trackAuthEvent(
                        action = ZipSDKAnalyticEvent.Action.APP_LOGIN,
                        label = "Save tokens",
                    )

                    // A null parse result makes !! throw, and runCatching catches that along with
                    // any parsing exception, so both cases fall through to the invalid-token error
                    // below.
                    runCatching {
                        AuthState.fromJsonSerializedString(jsonTokens)!!
                    }.onSuccess { authState ->
                        handleOAuthAppResult(authState)
                        // onSuccess is inline, so this return leaves onActivityResult itself;
                        // without it, a successful save would continue into the invalid-token
                        // error path.
                        return
                    }
                }

                logger.error("Get invalid tokens from Zip App")

                TrackingModule.trackAuthEvent(
                    action = ZipSDKAnalyticEvent.Action.APP_LOGIN,
                    label = "Invalid tokens",
                )
                /**
                 * Handle Exception state, jsonTokens invalid
                 * to finish this activity
                 */
                finishWithError(AuthStateNotFoundException())
            }

            Constants.ZIP_RESULT_CANCELLED -> {
                // Handle Cancel, agreement declined by user
                TrackingModule.trackAuthEvent(
                    action = ZipSDKAnalyticEvent.Action.APP_LOGIN,
                    label = "Cancel",
                )
                logger.verbose("User cancelled acknowledgement screen")
                finishWithError(AgreementCancelledException())
            }

            Constants.ZIP_RESULT_FAILED -> {
                // Handle Exception state, App OAuth login exception
                val errorMessage =
                    data.getStringExtra("co.syvelix.sdk.ClientAuthError") ?: "Authorization with Zip app failed."
                logger.error("Failed to fetch tokens from the Zip App")

                finishWithError(AuthAppLoginException(errorMessage), shouldTracked = true)
            }

            else -> finishWithCancel()
        }
    }

    // ------- OAuth Launching ---------

    /**
     * Launch an authorisation request,
     * either as requested by the API challenge
     * or via the Zip App / Zip website depending on the flow type.
     */
    private fun launchAuth() {
        // Copied into a local so the lazily created view model is fetched once for the branches
        // below.
        val authViewModel = authViewModel
        // The inner when yields Unit in every branch, so the elvis fallback runs only when there
        // is no challenge type. An app-login challenge without an available app intent cancels
        // instead of falling back to the website.
        challengeType?.let { type ->
            when (type) {
                ApiChallengeType.WEB_LOGIN -> openUriInInternalBrowser(authViewModel.getAuthRequestUrl())
                ApiChallengeType.APP_LOGIN -> {
                    val intent = authViewModel.getIntentForZipAppLogin()
                    if (intent != null) {
                        startActivityForResult(intent, authViewModel.authType.authRequestCode)
                    } else {
                        finishWithCancel()
                    }
                }
                else -> finishWithCancel()
            }
        } ?: when (authViewModel.authType) {
            FlowType.CHECKOUT -> {
                val intentForZipAppLogin = authViewModel.getIntentForZipAppLogin()
                // The app intent is still looked up when web login is forced, but it is discarded.
                // Example: forceWebLogin true with the app installed still opens the website.
                val intent = if (forceWebLogin) null else intentForZipAppLogin
                // If Zip App exists in device/emulator, login via Zip App
                if (intent != null) {
                    TrackingModule.trackAuthEvent(
                        action = ZipSDKAnalyticEvent.Action.APP_LOGIN,
                    )
                    logger.debug("Authorising checkout via 'Zip' App")
                    startActivityForResult(intent, authViewModel.authType.authRequestCode)
                } else {
                    // Else, login via Zip remote Website
                    trackPageView(
                        page = ZipSDKAnalyticEvent.Page.WEB_LOGIN,
                    )
                    logger.debug("Authorising checkout via 'Zip.co' Website")
                    openUriInInternalBrowser(authViewModel.getAuthRequestUrl())
                }
            }
            FlowType.SUBSCRIPTION -> {
                trackPageView(
                    page = ZipSDKAnalyticEvent.Page.WEB_LOGIN,
                )
                logger.debug("Authorising subscription via 'Zip.co' Website")
                openUriInInternalBrowser(authViewModel.getAuthRequestUrl())
            }
            else -> Unit
        }
    }

    // ------- Code handling ---------

    private fun handleOAuthWebResult(
        authorisationCode: String?,
        returnedState: String?,
    ) {
        // The checks run in this order: a code rejected by notNullAndBlank gives
        // AuthCodeNotFoundException; otherwise a null or unverified state gives
        // AuthCallbackStateNotMatchException before any network call is made.
        if (authorisationCode.notNullAndBlank()) {
            if (returnedState == null || !authViewModel.verifyState(returnedState)) {
                finishWithError(AuthCallbackStateNotMatchException(), shouldTracked = true)
                return
            }

            // Throws IllegalArgumentException if the code is null. It also smart-casts the code to
            // non-null for use inside the request lambda.
            requireNotNull(authorisationCode)

            TrackingModule.trackAuthEvent(ZipSDKAnalyticEvent.Action.WEB_LOGIN, "Request tokens")

            // Any failure of the token request becomes AuthWebLoginException. On success the
            // returned state is force-unwrapped, and the agreement fragment replaces the container
            // content; tokens are not saved here.
            api(
                onError = {
                    finishWithError(AuthWebLoginException())
                },
                onSuccess = { authState ->
                    logger.debug("Successfully fetched access tokens!")
                    clearAndAddFragment(R.id.activity_auth_container, AuthAgreementFragment.getInstance(authState!!), false)
                },
            ) {
                logger.debug("Requesting access tokens...")
                authViewModel.requestTokens(authorisationCode)
            }
        } else {
            finishWithError(AuthCodeNotFoundException(), shouldTracked = true)
        }
    }

    /**
     * App tokens skip the agreement fragment and are saved straight away, after which the activity
     * finishes successfully.
     */
    private fun handleOAuthAppResult(authState: AuthState) {
        authViewModel.saveOAuthToken(authState)
        finishWithSuccess()
    }

    private fun handlePaymentAuthResult(
        paymentToken: String?,
        returnedState: String?,
    ) {
        // Follows the same checks as handleOAuthWebResult; only the missing-value error differs,
        // AuthPaymentTokenNotFoundException. The payment token is passed to the same requestTokens
        // call.
        if (paymentToken.notNullAndBlank()) {
            if (returnedState == null || !authViewModel.verifyState(returnedState)) {
                finishWithError(AuthCallbackStateNotMatchException(), shouldTracked = true)
                return
            }

            requireNotNull(paymentToken)

            TrackingModule.trackAuthEvent(ZipSDKAnalyticEvent.Action.WEB_LOGIN, "Request tokens")

            api(
                onError = {
                    finishWithError(AuthWebLoginException())
                },
                onSuccess = { authState ->
                    logger.debug("Successfully fetched access tokens!")
                    clearAndAddFragment(R.id.activity_auth_container, AuthAgreementFragment.getInstance(authState!!), false)
                },
            ) {
                logger.debug("Requesting access tokens...")
                authViewModel.requestTokens(paymentToken)
            }
        } else {
            finishWithError(AuthPaymentTokenNotFoundException(), shouldTracked = true)
        }
    }
}
