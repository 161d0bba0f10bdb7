/*
 * Wraps the list of feed sections read from the JSON key lists.
 */
package co.syvelix.data.model.service.reward

import com.squareup.moshi.Json

data class RewardFeedResponse(
    @Json(name = "lists")
    val feedSections: List<RewardFeedSection>
) {
    /**
     * Returns null when there are no sections.
     */
    fun getHowToEarnFeedSection() = feedSections.firstOrNull()
}
