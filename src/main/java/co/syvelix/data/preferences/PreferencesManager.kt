package co.syvelix.data.preferences

object PreferencesManager : AbstractPreferencesManager() {
    /**
     * Clears preferences in [UserPreferences] and [SecurePreferences]
     * **/
    fun clearUserPreferences() {
        // Only these two models are cleared; other preference models keep their values.
        UserPreferences.clear()
        SecurePreferences.clear()
    }
}
