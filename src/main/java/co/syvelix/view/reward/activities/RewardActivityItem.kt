/*
 * Activity row data: an optional icon URL, title, subtitle and balance text, plus dimension
 * resource ids for the icon and row size.
 */
package co.syvelix.view.reward.activities

import androidx.annotation.DimenRes

import co.syvelix.R

data class RewardActivityItem(
    val iconImageUrl: String?,
    val title: String,
    val subtitle: String,
    val balanceText: String,
    @DimenRes val iconSizeDimen: Int = R.dimen.rewardsActivityIconHeight,
    @DimenRes val containerHeightDimen: Int = R.dimen.rewardsActivityItemHeight,
    override val type: RewardsActivityItemType = RewardsActivityItemType.ITEM
) : IRewardsActivityItem
