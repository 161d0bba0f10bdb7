/*
 * Holds what the reward activity section shows: a view state, an optional error, the mapped
 * activity items, the raw service response and whether more items exist.
 */
package co.syvelix.view.reward.overview.activity

import co.syvelix.data.model.service.reward.RewardActivityResponse
import co.syvelix.view.common.ViewData
import co.syvelix.view.common.ViewState
import co.syvelix.view.reward.activities.RewardActivityItem

data class RewardActivitySectionViewData(
    override val viewState: ViewState,
    override val exception: Throwable? = null,
    val activities: List<RewardActivityItem> = emptyList(),
    val rawActivityResponse: RewardActivityResponse? = null,
    val hasMore: Boolean = false
) : ViewData
