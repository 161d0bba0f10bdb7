/*
 * Row model contract: each row reports a RewardsActivityItemType, whose id the adapter uses as the
 * view type.
 */
package co.syvelix.view.reward.activities

interface IRewardsActivityItem {
    val type: RewardsActivityItemType
}
