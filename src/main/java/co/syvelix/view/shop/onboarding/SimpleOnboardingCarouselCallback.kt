/*
 * Open OnboardingCarouselCallback whose onComplete does nothing; subclasses may override it.
 */
package co.syvelix.view.shop.onboarding

open class SimpleOnboardingCarouselCallback: OnboardingCarouselCallback {
    override fun onComplete() {
        // no-op
    }
}
