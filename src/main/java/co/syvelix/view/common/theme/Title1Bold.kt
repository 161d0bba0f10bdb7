/*
 * A FullAlphaTextStyle singleton pairing the title1 line height with the bold Title1 appearance.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Title1Bold : FullAlphaTextStyle(
    lineHeightResId = R.dimen.title1LineHeight,
    resId = R.style.TextAppearance_Zip_Title1_Bold
)
