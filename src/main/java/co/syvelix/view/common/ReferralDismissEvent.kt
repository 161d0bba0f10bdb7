/*
 * Records in user preferences that the referral notification was dismissed; the fragment argument
 * goes unused.
 */
package co.syvelix.view.common

import co.syvelix.data.preferences.UserPreferences
import co.syvelix.view.base.AbstractFragment

class ReferralDismissEvent() : UiEvent() {

    override val action: (AbstractFragment) -> Unit = { _ ->
        UserPreferences.hasDismissedReferAFriendNotification = true
    }

}
