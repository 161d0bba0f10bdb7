package co.syvelix.view.reward.activities

/*
 * view holder for header
 */
data class RewardsActivityHeaderViewHolder(val itemUi: RewardsActivityHeaderUi) :
        AbstractRewardsActivityViewHolder(itemUi.container), RewardsActivityHeaderUi by itemUi
