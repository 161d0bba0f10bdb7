package co.syvelix.view.reward.overview

import co.syvelix.R
import co.syvelix.ZipApp

private const val IDENTIFIER_REWARD_ACTIVITIES = "reward_overview_activities"
private const val IDENTIFIER_REWARD_BALANCE = "reward_overview_balance"
private const val IDENTIFIER_REWARD_FEEDS = "reward_overview_feeds"
private const val IDENTIFIER_REWARD_REFRESH_WALLET = "reward_overview_wallet"

/**
 * Built from ZipApp.context when this file's top-level values first load, so the app context must
 * already exist.
 */
private val REWARD_WEB_LINK_PREFIXES: List<String> = listOf(
    "${ZipApp.context.getString(R.string.deep_link_app_scheme)}://deeplink/rewards?web=",
    "${ZipApp.context.getString(R.string.deep_link_app_scheme_secondary)}://deeplink/rewards?web=",
)
