/*
 * Actions that a tapped in-app message button asks the app to carry out.
 */
package co.syvelix.util.appboy

enum class InAppMessageButtonAction {
    UNKNOWN,
    RATE_IN_PLAY_STORE,
    SEND_EMAIL
}
