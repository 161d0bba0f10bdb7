/*
 * Sealed base for the targets a carousel page can trigger.
 */
package co.syvelix.view.onboarding

@Deprecated("The onboarding flow need re-design")
sealed class OnboardingCarouselTarget
