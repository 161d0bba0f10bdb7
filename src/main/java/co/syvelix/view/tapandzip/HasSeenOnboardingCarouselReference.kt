/*
 * Returns a bound property reference to the given preferences' onboarding-carousel flag.
 */
package co.syvelix.view.tapandzip

import co.syvelix.data.preferences.UserPreferences

internal fun hasSeenOnboardingCarouselReference(preferences: UserPreferences) = preferences::hasSeenTapAndZipOnboardingCarousel
