package co.syvelix.data.model.service.braze

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.preferences.UserPreferences

/**
 * Entries hold resource ids rather than strings, so the group id and preference key are looked up
 * through ZipApp.context on every read.
 */
enum class BrazeSubscriptionGroup(
    val subscriptionGroupIdStringRes: Int,
    val prefKeyRes: Int
) {
    ACCOUNT(R.string.braze_group_subscription_account_id, R.string.pref_braze_push_notifications_account),
    MARKETINGPROMO(R.string.braze_group_subscription_marketingpromo_id, R.string.pref_braze_push_notifications_marketingpromo);

    /**
     * The associated Braze subscription group id for this enum.
     */
    val subscriptionGroupId: String
        get() = ZipApp.context.getString(subscriptionGroupIdStringRes)

    /**
     * The underlying shared preference key for this enum.
     */
    val prefKey: String
        get() = ZipApp.context.getString(prefKeyRes)

    /**
     * The underlying subscription status from the local shared preference.
     *
     * @return If this type is subscribed or not.
     */
    var subscriptionStatus: Boolean
        get() = when (this) {
            // Status is read from UserPreferences fields, not through prefKey. This when must
            // cover every entry, and the setter below needs a matching branch.
            ACCOUNT -> UserPreferences.accountNotifications
            MARKETINGPROMO -> UserPreferences.marketingNotifications
        }
        set(value) {
            when (this) {
                ACCOUNT -> {
                    UserPreferences.accountNotifications = value
                }
                MARKETINGPROMO -> {
                    UserPreferences.marketingNotifications = value
                }
            }
        }
}
