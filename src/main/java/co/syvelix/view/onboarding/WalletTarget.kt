/*
 * Carousel target carrying a web view navigation item type; equality compares that value.
 */
package co.syvelix.view.onboarding

import co.syvelix.data.model.webview.WebViewNavItemType

@Deprecated("The onboarding flow need re-design")
data class WalletTarget(
    val navItemType: WebViewNavItemType
) : OnboardingCarouselTarget()
