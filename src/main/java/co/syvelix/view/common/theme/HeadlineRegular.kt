/*
 * HeadlineRegular text style: headline line height with the regular Headline appearance, no
 * overlay.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object HeadlineRegular : TextStyle(
    lineHeightRes = R.dimen.headlineLineHeight,
    textAppearanceRes = R.style.TextAppearance_Zip_Headline_Regular,
)
