/*
 * Migrates stored user preferences once, then records 10303002 as the last launched code.
 * initPreferences must migrate first; in the reverse order the stored code would already equal
 * 10303002 and the migration check would never pass.
 */
package co.syvelix.data.preferences

/**
 * Abstract base class for preference managers.
 */
abstract class AbstractPreferencesManager {
    fun initPreferences() {
        migrateIfNeeded()
        updateLaunchedVersionCode()
    }

    private fun migrateIfNeeded() {
        if (AppPreferences.lastLaunchedVersionCode < 10303002) {
            val lastVersionCode = AppPreferences.lastLaunchedVersionCode

            var editor = UserPreferences.preferences.edit()

            // A stored code of 1002000 runs this branch and the removals below; a code of 1002080
            // or higher runs only the removals.
            if (lastVersionCode < 1002080) {
                // Migrate old LEGACY_FINGERPRINT_ENABLED setting to newer, more general biometric setting
                UserPreferences.biometricAuthEnabled = UserPreferences.fingerprintAuthEnabled
                // This removal joins the same editor that is applied below.
                editor = editor.remove(LEGACY_FINGERPRINT_ENABLED_SP_KEY)
            }

            // Old Tap-And-Zip resources
            editor.remove(LEGACY_TAP_AND_ZIP_PILOT_STATUS_SP_KEY)
                .remove(LEGACY_TAP_AND_ZIP_ENABLED_STATUS_SP_KEY)
                .apply()
        }
    }

    private fun updateLaunchedVersionCode() {
        AppPreferences.lastLaunchedVersionCode = 10303002
    }

    companion object {
        const val LEGACY_FINGERPRINT_ENABLED_SP_KEY = "enable_fingerprint"
        const val LEGACY_TAP_AND_ZIP_PILOT_STATUS_SP_KEY = "lastTapAndZipPilotStatus"
        const val LEGACY_TAP_AND_ZIP_ENABLED_STATUS_SP_KEY = "lastTapAndZipEnabledStatus"
    }
}
