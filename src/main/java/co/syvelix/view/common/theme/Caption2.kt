/*
 * Caption2 text style: Caption2 line height with the Caption2 text appearance and no overlay.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Caption2 : TextStyle(
    lineHeightRes = R.dimen.caption2LineHeight,
    textAppearanceRes = R.style.TextAppearance_Zip_Caption2,
)
