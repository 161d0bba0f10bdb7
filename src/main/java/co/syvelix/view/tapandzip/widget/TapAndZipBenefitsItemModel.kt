/*
 * Holds one benefit row's title, subtitle, optional remote icon URL and fallback drawable.
 */
package co.syvelix.view.tapandzip.widget

import androidx.annotation.DrawableRes

data class TapAndZipBenefitsItemModel(
    @DrawableRes val fallbackIconRes: Int,
    val iconUrl: String? = null,
    val title: String,
    val subtitle: String
)
