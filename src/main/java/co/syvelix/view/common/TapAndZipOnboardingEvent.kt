/*
 * Defines a UI event that opens the onboarding carousel in tap-and-zip mode, marks it as seen in
 * user preferences, and logs analytics only when a tracking model was given.
 */
package co.syvelix.view.common

import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.shop.onboarding.OnboardingCarouselFragment
import co.syvelix.view.shop.onboarding.OnboardingMode

class TapAndZipOnboardingEvent(val trackingModel: UiEventTrackingModel? = null) : UiEvent() {
    override val action: (AbstractFragment) -> Unit = { abstractFragment ->
        val fragment = OnboardingCarouselFragment.newInstance(
            OnboardingMode.ONBOARDING_TAP_AND_ZIP
        )
        abstractFragment.parentChildNav.fragmentSubject.onNext(fragment)
        UserPreferences.hasSeenTapAndZipOnboardingCarousel = true
        trackingModel?.run {
            // Logs the model's page, label and value; with a null model nothing is logged, but
            // navigation and the preference update still happen.
            abstractFragment.logEvent(
                page = trackingModel.page,
                label = trackingModel.label,
                value = trackingModel.value
            )
        }
    }
}
