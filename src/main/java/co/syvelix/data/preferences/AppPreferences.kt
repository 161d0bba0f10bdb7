package co.syvelix.data.preferences

import com.chibatching.kotpref.KotprefModel

/**
 * Application-level preferences holding settings and state information about the app's
 * configuration and usage history.
 */
object AppPreferences : KotprefModel() {
    override val kotprefName = context.packageName + "_app_preferences"

    /**
     * The default equals the code the migration stores, so a fresh install is treated as already
     * migrated.
     */
    var lastLaunchedVersionCode by intPref(10303002)

    var appLaunchesSinceLastRatingReminder by intPref(0)

    var hasSeenInstoreHelp by booleanPref(false)

    var lastUpdateCheckTimestamp by longPref(-1)

    /**
     * The default falls back to the older "hasSeenOnboarding" key, which is false when absent.
     */
    var hasSeenWelcome by booleanPref(preferences.getBoolean("hasSeenOnboarding", false))

    var deviceTopWindowInset by intPref(0)
}
