/*
 * Subheading1 text style: full-alpha overlay, Body1 line height and the bold Subheading1
 * appearance.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Subheading1 : FullAlphaTextStyle(
    lineHeightResId = R.dimen.body1LineHeight,
    resId = R.style.TextAppearance_Zip_Subheading1_Bold,
)
