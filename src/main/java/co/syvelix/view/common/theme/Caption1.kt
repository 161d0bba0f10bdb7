/*
 * Caption1 text style: Caption1 line height with the Caption1 text appearance and no overlay.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Caption1 : TextStyle(
    lineHeightRes = R.dimen.caption1LineHeight,
    textAppearanceRes = R.style.TextAppearance_Zip_Caption1,
)
