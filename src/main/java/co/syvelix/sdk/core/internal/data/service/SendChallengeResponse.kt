/*
 * Carries a sent challenge's id and a status that may be missing.
 */
package co.syvelix.sdk.core.internal.data.service

data class SendChallengeResponse(
    val id: String,
    val status: String?,
)
