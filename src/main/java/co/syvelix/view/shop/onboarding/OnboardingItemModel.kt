package co.syvelix.view.shop.onboarding

/**
 * Only subtitle, fullWidth and isSubtitleLinksEnabled have defaults; every other value must be given.
 */
data class OnboardingItemModel(
    val title: String,
    val subtitle: String? = null,
    val imageRes: Int,
    val buttonText: String,
    val fullWidth: Boolean = false,
    val isSubtitleLinksEnabled: Boolean = false
)
