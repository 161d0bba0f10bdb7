/*
 * Carries the reward balance card's state: progress, split title text, subtitle,
 * minimum-collection text and redeem eligibility.
 */
package co.syvelix.view.reward.overview.balance

import co.syvelix.view.common.ViewData
import co.syvelix.view.common.ViewState

/**
 * hasPlayedRedeemReadyAnimation is a var, so it can change in place, and it counts in equals and
 * hashCode.
 */
data class RewardBalanceSectionViewData(
    override val viewState: ViewState,
    override val exception: Throwable? = null,
    val progressPercentage: Int = 0,
    val titleStart: String = "",
    val titleEnd: String = "",
    val subtitle: String = "",
    val minimumCollectionText: String = "",
    val eligibleToRedeem: Boolean = false,
    var hasPlayedRedeemReadyAnimation: Boolean = false
) : ViewData
