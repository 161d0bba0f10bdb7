/*
 * A FullAlphaTextStyle singleton pairing the title2 line height with the Title2 appearance.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Title2 : FullAlphaTextStyle(
    lineHeightResId = R.dimen.title2LineHeight,
    resId = R.style.TextAppearance_Zip_Title2
)
