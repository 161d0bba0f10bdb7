/*
 * Names of the SDK's four separate preference files: user, app, cache and secure.
 */
package co.syvelix.sdk.common.internal.data

object Constants {
    const val ZIP_USER_PREF_FILE = "co.syvelix.sdk_user_prefs"
    const val ZIP_APP_PREF_FILE = "co.syvelix.sdk_app_prefs"
    const val ZIP_CACHE_PREF_FILE = "co.syvelix.sdk_cache_prefs"

    const val ZIP_SECURE_PREF_FILE = "co.syvelix.sdk_secure_prefs"
}
