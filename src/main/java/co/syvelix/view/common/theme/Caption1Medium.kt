/*
 * Caption1Medium text style: Caption1 line height with the medium Caption1 appearance, no overlay.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Caption1Medium : TextStyle(
    lineHeightRes = R.dimen.caption1LineHeight,
    textAppearanceRes = R.style.TextAppearance_Zip_Caption1_Medium,
)
