/*
 * Carousel target carrying a URL string; equality compares the URL.
 */
package co.syvelix.view.onboarding

@Deprecated("The onboarding flow need re-design")
data class UrlTarget(
    val url: String
) : OnboardingCarouselTarget()
