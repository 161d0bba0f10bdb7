/*
 * Header row holding one text value; its type defaults to HEADER, so the adapter builds a header
 * holder for it.
 */
package co.syvelix.view.reward.activities

data class RewardActivityHeader(
    val value: String,
    override val type: RewardsActivityItemType = RewardsActivityItemType.HEADER
) : IRewardsActivityItem
