package co.syvelix.view.home

import co.syvelix.data.preferences.UserPreferences
import kotlinx.coroutines.delay

/** Marks the reward onboarding as seen after a short delay */
suspend fun markRewardOnboardingSeen() {
    // Suspends 200 ms before persisting; cancellation during the delay skips the write.
    delay(200)
    UserPreferences.hasUserSeenRewardOnboarding = true
}
