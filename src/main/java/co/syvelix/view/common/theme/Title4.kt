/*
 * A FullAlphaTextStyle singleton pairing the title4 line height with the Title4 appearance.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Title4 : FullAlphaTextStyle(
    lineHeightResId = R.dimen.title4LineHeight,
    resId = R.style.TextAppearance_Zip_Title4
)
