/*
 * Builds the OAuth authorization-code login for the SDK, either as a browser URL protected by PKCE
 * and a state value, or as an explicit intent that hands login to the configured companion app
 * package once its signing certificates match a known SHA-256 hash. Building the URL stores a
 * fresh verifier and state in two private singleton objects. Later, requestTokens reads that
 * verifier and verifyState consumes that state, so the URL must be built before either is called.
 * Both singletons are shared process-wide and are reset in onCleared.
 */
package co.syvelix.sdk.login.internal.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import androidx.core.net.toUri
import androidx.lifecycle.ViewModel
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.AuthState
import co.syvelix.sdk.core.internal.data.model.FlowType
import co.syvelix.sdk.core.internal.data.repository.AuthRepository
import co.syvelix.sdk.core.internal.helper.ext.encodeBase64URL
import co.syvelix.sdk.core.internal.helper.ext.generateUUID
import co.syvelix.sdk.core.internal.helper.ext.sha256
import co.syvelix.sdk.core.internal.helper.ext.sha256InBytes
import co.syvelix.sdk.core.internal.helper.ext.zipSDKLogger
import co.syvelix.sdk.core.internal.module.AuthManager
import co.syvelix.sdk.login.R
import co.syvelix.sdk.login.internal.helper.ext.toBytes
import java.security.SecureRandom

/**
 * Scopes are joined with '+', which is the form-encoded space, and are inserted into the query
 * without further encoding.
 */
private const val AUTH_SCOPE = "openid+offline_access+create_charges+read_balances+create_checkouts+profile"

private const val AUTH_RESPONSE_TYPE = "code"
private const val AUTH_CHALLENGE_METHOD = "S256"

internal class AuthViewModel : ViewModel() {

    /**
     * The same redirect value goes into both the authorize URL and the token request, as the two
     * must match.
     */
    private val REDIRECT_URL = "${ZipSDKContext.loginProtocolScheme}://authorize"

    private val authManager: AuthManager by lazy { AuthManager.getInstance(ZipSDKContext.appContext) }

    /**
     * Read once at construction, so a later change of the current flow type does not affect this
     * instance.
     */
    val authType: FlowType = ZipSDKContext.currentFlowType

    private val zipAppAuthDeepLink: String
    private val zipAppPackageName: String
    //authenticated Zip app's signatures
    private val zipAppSignatureHashes: Set<String>

    init {
        val appContext = ZipSDKContext.appContext
        zipAppAuthDeepLink =
            "${appContext.getString(R.string.co_syvelix_zip_app_auth_deep_link_scheme)}://${appContext.getString(R.string.co_syvelix_zip_app_auth_deep_link_host)}"
        zipAppPackageName = ZipSDKContext.envContext.zipAppPackageName
        // The set holds a single hash, and every signing certificate of the target package must
        // match it.
        zipAppSignatureHashes = setOf(ZipSDKContext.envContext.zipAppSignHash)
    }

    /**
     * Only SUBSCRIPTION and CHECKOUT produce a URL; any other flow type gives an empty string.
     */
    fun getAuthRequestUrl(): String {
        return when (authType) {
            FlowType.SUBSCRIPTION -> getWebOAuthRequestUrl()
            FlowType.CHECKOUT -> getWebOAuthRequestUrl()
            else -> ""
        }
    }

    /**
     * Returns null unless exactly one resolved activity passes the signature check, so two
     * verified matches also give null.
     */
    fun getIntentForZipAppLogin(): Intent? {
        val appContext = ZipSDKContext.appContext

        val zipDeeplinkIntent = Intent().apply {
            setPackage(zipAppPackageName)
            action = Intent.ACTION_VIEW
            data = zipAppAuthDeepLink.toUri()
        }

        val merchantIconBytes =
            appContext.resources
                .getDrawable(R.drawable.co_syvelix_sdk_merchant_logo, null)
                .toBytes()

        // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, as
        // implicit startActivity requires.
        val appAuthActivityInfos: List<ResolveInfo> =
            appContext.packageManager.queryIntentActivities(
                zipDeeplinkIntent,
                PackageManager.MATCH_DEFAULT_ONLY
            )

        // Only a single verified Zip app activity is accepted
        return appAuthActivityInfos
            .map { it.activityInfo!! }
            .filter { verifyZipAppClientAuthActivity(it) }
            .singleOrNull()
            ?.run {
                // The copy is pinned to the verified activity's class, so the client id and secret
                // extras reach only that component.
                Intent(zipDeeplinkIntent).apply {
                    setClassName(packageName, name)
                    putExtra("co.syvelix.sdk.ClientId", ZipSDKContext.clientId)
                    putExtra("co.syvelix.sdk.ClientSecret", ZipSDKContext.clientSecret)
                    putExtra("co.syvelix.sdk.MerchantName", ZipSDKContext.merchantName)
                    putExtra("co.syvelix.sdk.MerchantIcon", merchantIconBytes)
                    putExtra("co.syvelix.sdk.SDKVersion", "1.0.2")
                }
            }
    }

    fun saveOAuthToken(token: AuthState) {
        authManager.clientToken = token
        zipSDKLogger.verbose("Checkout token saved successfully!")
    }

    fun savePaymentToken(token: AuthState) {
        authManager.paymentToken = token
        zipSDKLogger.verbose("Payment token saved successfully!")
    }

    /**
     * Uses the verifier from the most recent URL build and throws if none was generated or it was
     * cleared.
     */
    suspend fun requestTokens(code: String): AuthState {
        return AuthRepository.getAccessToken(code, ChallengeCodeVerifierManager.getVerifier(), REDIRECT_URL)
    }

    /**
     * One-shot: the stored state is cleared whether or not it matches, so repeating the same value
     * returns false.
     */
    fun verifyState(state: String): Boolean {
        return OAuthStateManager.verify(state)
    }

    private fun getWebOAuthRequestUrl(): String {
        return "${ZipSDKContext.envContext.oauthHost}/authorize" +
            "?redirect_uri=${REDIRECT_URL}" +
            "&scope=$AUTH_SCOPE" +
            "&response_type=$AUTH_RESPONSE_TYPE" +
            "&client_id=${ZipSDKContext.clientId}" +
            "&code_challenge_method=$AUTH_CHALLENGE_METHOD" +
            "&code_challenge=${ChallengeCodeVerifierManager.getChallengeCode()}" +
            "&state=${OAuthStateManager.getState()}"
    }

    private fun verifyZipAppClientAuthActivity(activityInfo: ActivityInfo): Boolean {
        val packageManager = ZipSDKContext.appContext.packageManager
        return packageManager
            .getPackageInfo(activityInfo.packageName!!, PackageManager.GET_SIGNATURES)
            .signatures.all { zipAppSignatureHashes.contains(it.toByteArray().sha256()) }
    }

    /**
     * Process-wide object, so every instance of this view model shares one verifier.
     */
    private object ChallengeCodeVerifierManager {
        private var verifier: String? = null

        private fun getRandomBytes() = ByteArray(32).also { SecureRandom().nextBytes(it) }

        /**
         * Challenge is SHA-256 of the verifier's bytes, Base64URL-encoded, matching the S256
         * method; 32 random bytes give a 43-character unpadded Base64URL verifier.
         */
        private fun generateCodes(): String {
            // Each challenge request overwrites the verifier, so only the latest URL's challenge
            // pairs with requestTokens.
            verifier = getRandomBytes().encodeBase64URL()
            return verifier!!.toByteArray()
                .sha256InBytes()
                .encodeBase64URL()
        }

        fun getChallengeCode() = generateCodes()

        fun getVerifier(): String = verifier!!

        fun clear() {
            verifier = null
        }
    }

    private object OAuthStateManager {
        private var oAuthState: String? = null

        /**
         * A new UUID replaces the previous state on every call, so only the latest URL's state
         * verifies.
         */
        fun getState(): String =
            generateUUID().also {
                oAuthState = it
            }

        fun clear() {
            oAuthState = null
        }

        fun verify(state: String): Boolean =
            (oAuthState == state).also {
                clear()
            }
    }

    /**
     * Clears both stores so a verifier or state cannot outlive the screen that started the login.
     */
    override fun onCleared() {
        super.onCleared()
        OAuthStateManager.clear()
        ChallengeCodeVerifierManager.clear()
    }
}
