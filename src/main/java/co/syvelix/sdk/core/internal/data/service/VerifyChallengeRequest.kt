package co.syvelix.sdk.core.internal.data.service

import com.squareup.moshi.Json

/**
 * This request represents the payload sent to verify a challenge code.
 */
data class VerifyChallengeRequest(
    val id: String,
    @Json(name = "verification_code")
    val code: String,
)
