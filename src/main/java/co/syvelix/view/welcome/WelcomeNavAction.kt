/*
 * Navigation targets; WelcomeFragment sends only SIGN_UP and SIGN_IN through welcomeNav.
 */
package co.syvelix.view.welcome

enum class WelcomeNavAction {
    WELCOME,
    WELCOME_CAROUSEL,
    SIGN_IN,
    SIGN_UP
}
