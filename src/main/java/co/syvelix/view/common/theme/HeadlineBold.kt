/*
 * HeadlineBold text style: headline line height with the bold Headline appearance, no overlay.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object HeadlineBold : TextStyle(
    lineHeightRes = R.dimen.headlineLineHeight,
    textAppearanceRes = R.style.TextAppearance_Zip_Headline_Bold,
)
