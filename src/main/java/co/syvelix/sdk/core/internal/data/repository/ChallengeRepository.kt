/*
 * Runs a verification challenge: sendChallenge asks the challenge API to send it and returns the
 * id it reports, and verifyChallenge posts the id with the user's code and turns the returned
 * tokens into an AuthState.
 */
package co.syvelix.sdk.core.internal.data.repository

import co.syvelix.sdk.core.internal.data.model.AuthState
import co.syvelix.sdk.core.internal.data.service.VerifyChallengeRequest

internal object ChallengeRepository : AbstractRepository() {

    suspend fun sendChallenge(
        challengeId: String
    ): String {
        logger.verbose("Sending the challenge response...")
        val challengeResponse = apiModule.challengeApi.sendChallenge(challengeId)
        // The result is the response's id, not the challengeId argument.
        return challengeResponse.id
    }

    suspend fun verifyChallenge(
        challengeId: String,
        verificationCode: String,
    ): AuthState {
        logger.verbose("Verifying challenge...")
        // The challenge id and the verification code travel in the request body as id and code.
        val requestBody = VerifyChallengeRequest(
            id = challengeId,
            code = verificationCode
        )
        val verifyChallengeResponse = apiModule.challengeApi.verifyChallenge(requestBody)
        // Verified tokens are treated as bearer tokens valid for 30 minutes
        return AuthState(
            refreshToken = verifyChallengeResponse.refreshToken,
            accessToken = verifyChallengeResponse.accessToken,
            expiresIn = 1800,
            tokenType = "Bearer",
        )
    }
}
