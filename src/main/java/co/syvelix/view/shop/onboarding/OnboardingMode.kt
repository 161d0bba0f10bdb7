/*
 * Lists the two onboarding variants a caller can choose.
 */
package co.syvelix.view.shop.onboarding

enum class OnboardingMode {
    ONBOARDING_TAP_AND_ZIP,
    ONBOARDING_CASHBACK
}
