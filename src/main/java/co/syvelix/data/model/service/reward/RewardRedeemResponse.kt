/*
 * Holds a reward-redeem reply parsed by Moshi, where the JSON key "lists" fills feedSections.
 */
package co.syvelix.data.model.service.reward

import com.squareup.moshi.Json

data class RewardRedeemResponse(
    @Json(name = "lists") val feedSections: List<RewardFeedSection>,
    val balance: Double,
    val collectable: Int,
    val currency: String,
    val minimumCollection: Int,
    val pretitle: String,
    val title: String
)
