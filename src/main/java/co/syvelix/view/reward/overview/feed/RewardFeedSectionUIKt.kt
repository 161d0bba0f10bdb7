/*
 * Holds the feed section's initial item count, visible to Java as RewardFeedSectionUIKt.
 */
@file:JvmName("RewardFeedSectionUIKt")

package co.syvelix.view.reward.overview.feed

const val REWARD_FEED_SECTION_INIT_ITEM_SIZE = 3
