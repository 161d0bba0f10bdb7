/*
 * Lists the reasons a session can be logged out.
 */
package co.syvelix.di

enum class LogoutReason {
    FORCE_LOGOUT,
    FORCE_LOGOUT_HARDWARE_FAILURE,
    OVER_PIN_MAX_FAILED_ATTEMPTS,
    GENERAL_LOGOUT
}
