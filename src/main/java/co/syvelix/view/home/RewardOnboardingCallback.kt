/*
 * When the onboarding carousel completes, clears the parent's full back stack and then shows the
 * rewards container fragment.
 */
package co.syvelix.view.home

import co.syvelix.view.reward.RewardContainerFragment
import co.syvelix.view.shop.onboarding.SimpleOnboardingCarouselCallback
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Onboarding carousel callback that displays the rewards screen once complete */
class RewardOnboardingCallback(
    private val fragment: DashboardFragment
) : SimpleOnboardingCarouselCallback() {
    override fun onComplete() {
        super.onComplete()
        fragment.launch {
            fragment.parentChildNav.popFullBackStackSubject.onNext(Unit)
            // Spaces the two navigation signals 300 ms apart, so the pop is emitted before the new
            // fragment is pushed.
            delay(300)
            fragment.nav.fragmentSubject.onNext(RewardContainerFragment())
        }
    }
}
