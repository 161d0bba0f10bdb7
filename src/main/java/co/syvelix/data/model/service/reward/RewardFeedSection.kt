/*
 * Groups feed entries under a section title.
 */
package co.syvelix.data.model.service.reward

import com.squareup.moshi.Json

data class RewardFeedSection(
    val title: String,
    @Json(name = "entries")
    val _feeds: List<RewardFeed>
) {
    /**
     * Builds a new filtered list on every call, dropping entries that have no title.
     */
    fun getFeeds() = _feeds.filter { it.isValidData() }
}
