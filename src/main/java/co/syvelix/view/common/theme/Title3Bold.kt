/*
 * A FullAlphaTextStyle singleton pairing the title3 line height with the bold Title3 appearance.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Title3Bold : FullAlphaTextStyle(
    lineHeightResId = R.dimen.title3LineHeight,
    resId = R.style.TextAppearance_Zip_Title3_Bold
)
