/*
 * A FullAlphaTextStyle singleton pairing the title5 line height with the bold Title5 appearance.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Title5Bold : FullAlphaTextStyle(
    lineHeightResId = R.dimen.title5LineHeight,
    resId = R.style.TextAppearance_Zip_Title5_Bold
)
