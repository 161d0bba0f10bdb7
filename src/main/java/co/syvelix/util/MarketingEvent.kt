package co.syvelix.util

import com.google.firebase.analytics.FirebaseAnalytics
import io.branch.referral.util.BRANCH_STANDARD_EVENT

/**
 * Marketing (attribution) events, each sent to Branch and to Firebase under its own name; the
 * standard events keep the names those services define.
 */
enum class MarketingEvent(val branchEventName: String, val firebaseEventName: String) {
    LOGIN(BRANCH_STANDARD_EVENT.LOGIN.getName(), FirebaseAnalytics.Event.LOGIN),
    SEARCH(BRANCH_STANDARD_EVENT.SEARCH.getName(), FirebaseAnalytics.Event.SEARCH),
    INITIATE_PURCHASE(BRANCH_STANDARD_EVENT.INITIATE_PURCHASE.getName(), FirebaseAnalytics.Event.BEGIN_CHECKOUT),
    ADD_PAYMENT_INFO(BRANCH_STANDARD_EVENT.ADD_PAYMENT_INFO.getName(), FirebaseAnalytics.Event.ADD_PAYMENT_INFO),
    TZ_BANNER_CLICK("tz_banner_click", "tz_banner_click"),
    TZ_CARD_PROVISIONED("tz_card_provisioned", "tz_card_provisioned"),
    TZ_CARD_ACTIVATED("tz_card_activated", "tz_card_activated"),
    TZ_ADD_TO_WALLET("tz_add_to_wallet", "tz_add_to_wallet");

    fun logMarketingEvent(vararg customData: Pair<String, Any?>) = logMarketingEvent(this, *customData)
}
