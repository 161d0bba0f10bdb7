/*
 * Pairs a consumer id with a request id for reward redemption.
 */
package co.syvelix.data.model.service.reward

data class RewardRedeemRequest(
    val consumerId: Int,
    val requestId: String
)
