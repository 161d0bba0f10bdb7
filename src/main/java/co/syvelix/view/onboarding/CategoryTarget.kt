/*
 * A carousel target holding an id and a name for display.
 */
package co.syvelix.view.onboarding

@Deprecated("The onboarding flow need re-design")
data class CategoryTarget(val id: String, val displayName: String) : OnboardingCarouselTarget()
