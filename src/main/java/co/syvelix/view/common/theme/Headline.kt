/*
 * Headline text style: headline line height with the Headline text appearance and no overlay.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Headline : TextStyle(
    lineHeightRes = R.dimen.headlineLineHeight,
    textAppearanceRes = R.style.TextAppearance_Zip_Headline,
)
