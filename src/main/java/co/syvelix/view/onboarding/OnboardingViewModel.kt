/*
 * Shares onboarding state between views: a relay of carousel click targets, a relay of selected
 * pager page indexes, and the displayed stage, null until set.
 */
package co.syvelix.view.onboarding

import androidx.lifecycle.ViewModel
import co.syvelix.data.model.service.onboarding.OnboardingStage
import com.jakewharton.rxrelay2.PublishRelay

@Deprecated("The onboarding flow need re-design")
class OnboardingViewModel : ViewModel() {
    val carouselClicks: PublishRelay<OnboardingCarouselTarget> = PublishRelay.create()
    val viewPagerSelections: PublishRelay<Int> = PublishRelay.create()
    var displayedStage: OnboardingStage? = null
}
