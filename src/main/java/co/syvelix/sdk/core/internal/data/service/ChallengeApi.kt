/*
 * Verifies or resends a challenge, identified by its id, using Retrofit POST calls.
 */
package co.syvelix.sdk.core.internal.data.service

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

internal interface ChallengeApi {

    /**
     * The path id defaults to the id inside the request body, so callers normally pass only the
     * body and the two stay consistent.
     */
    @POST("challenges/{challenge_id}/verify")
    suspend fun verifyChallenge(
        @Body requestBody: VerifyChallengeRequest,
        @Path("challenge_id") challengeId: String = requestBody.id,
    ): VerifyChallengeResponse

    @POST("challenges/{challenge_id}/retry")
    suspend fun sendChallenge(
        @Path("challenge_id") challengeId: String
    ): SendChallengeResponse
}
