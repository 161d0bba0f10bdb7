/*
 * Runs the verification challenge and limits how many times it can be sent within a time window.
 * Attempt counts and the window start are kept in UserPreferences. challengeId must be set before
 * sending or verifying, and sending replaces it with the id returned by the repository. Verifying
 * stores the resulting tokens on the AuthManager.
 */
package co.syvelix.sdk.login.internal.ui.challenge

import androidx.lifecycle.ViewModel

import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.AuthState
import co.syvelix.sdk.core.internal.data.preference.UserPreferences
import co.syvelix.sdk.core.internal.data.repository.ChallengeRepository
import co.syvelix.sdk.core.internal.module.AuthManager

internal class TwoFAViewModel : ViewModel() {
    private val authManager: AuthManager by lazy { AuthManager.getInstance(ZipSDKContext.appContext) }
    /**
     * Reading this before it is assigned throws.
     */
    lateinit var challengeId: String
    val maskedPhone: String = "04 XXX XXX 123"

    /**
     * Both preferences must be non-null. With the window started 25 minutes ago, the window
     * restarts now, the count resets, and 3 is returned. With it started 5 minutes ago and 2
     * tries, 1 is returned.
     */
    fun getAvailableChallengeAttempts(): Int {
        var timestamp = System.currentTimeMillis()
        var elapsedTime = timestamp - UserPreferences.lastChallengeStartTimestamp!!
        // Reset attempts counter when 20 minutes have elapsed
        if (elapsedTime >= CHALLENGE_API_ATTEMPTS_RESET_INTERVAL_MILLISECONDS) {
            UserPreferences.lastChallengeStartTimestamp = timestamp
            UserPreferences.triedChallengeAttempts = 0
        }

        return CHALLENGE_API_MAX_ATTEMPTS - UserPreferences.triedChallengeAttempts!!
    }

    private fun updateTriedAttempts() {
        // Capping at the maximum keeps the remaining count from going below zero.
        if (UserPreferences.triedChallengeAttempts!! < CHALLENGE_API_MAX_ATTEMPTS) {
            UserPreferences.triedChallengeAttempts = UserPreferences.triedChallengeAttempts!! + 1
        }
    }

    suspend fun sendChallenge() {
        updateTriedAttempts()

        challengeId = ChallengeRepository.sendChallenge(challengeId)
    }

    suspend fun verifyChallenge(code: String) {
        var authState = ChallengeRepository.verifyChallenge(challengeId = challengeId, code)
        // When a session already exists, the new access and refresh tokens are kept, but the
        // current token's expiry and type are reused. This requires an existing clientToken.
        if (authManager.isLoggedIn) {
            authState = AuthState(
                accessToken = authState.accessToken,
                refreshToken = authState.refreshToken,
                expiresIn = authManager.clientToken!!.expiresIn,
                tokenType = authManager.clientToken!!.tokenType
            )
        }

        authManager.clientToken = authState
    }
}
