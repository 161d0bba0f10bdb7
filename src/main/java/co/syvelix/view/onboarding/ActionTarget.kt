/*
 * A carousel target whose payload is a no-argument callback.
 */
package co.syvelix.view.onboarding

@Deprecated("The onboarding flow need re-design")
data class ActionTarget(val action: () -> Unit) : OnboardingCarouselTarget()
