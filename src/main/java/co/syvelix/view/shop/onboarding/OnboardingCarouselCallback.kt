package co.syvelix.view.shop.onboarding

/**
 * Called when the continue button is pressed on the last page.
 */
interface OnboardingCarouselCallback {
    /**
     * Onboarding Carousel has been completed normally
     */
    fun onComplete()
}
