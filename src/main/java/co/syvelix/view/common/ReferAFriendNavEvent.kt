/*
 * Logs a referral tile tap, then opens the referral home screen through the parent fragment's
 * fragment subject.
 */
package co.syvelix.view.common

import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.referfriend.v2.views.home.ReferralHomeFragment

class ReferAFriendNavEvent() : UiEvent() {

    override val action: (AbstractFragment) -> Unit = { abstractFragment ->
        abstractFragment.logEvent(
            label = "referer_tile"
        )
        abstractFragment.parentChildNav.fragmentSubject.onNext(ReferralHomeFragment())
    }
}
