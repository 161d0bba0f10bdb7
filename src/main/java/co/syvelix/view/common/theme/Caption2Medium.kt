/*
 * Caption2Medium text style: Caption2 line height with the medium Caption2 appearance, no overlay.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Caption2Medium : TextStyle(
    lineHeightRes = R.dimen.caption2LineHeight,
    textAppearanceRes = R.style.TextAppearance_Zip_Caption2_Medium,
)
