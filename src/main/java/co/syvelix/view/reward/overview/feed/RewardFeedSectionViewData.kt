/*
 * Snapshot the feed section renders: view state, optional error, feed entries and paging flags.
 */
package co.syvelix.view.reward.overview.feed

import co.syvelix.data.model.service.reward.RewardFeed
import co.syvelix.view.common.ViewData
import co.syvelix.view.common.ViewState

data class RewardFeedSectionViewData(
    override val viewState: ViewState,
    override val exception: Throwable? = null,
    val feeds: List<RewardFeed> = emptyList(),
    val hasMore: Boolean = false,
    var hasSeenAll: Boolean = false
) : ViewData
