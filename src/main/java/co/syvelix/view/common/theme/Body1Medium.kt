/*
 * Body1Medium text style: Body1 line height with the medium Body1 text appearance, no overlay.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Body1Medium : TextStyle(
    lineHeightRes = R.dimen.body1LineHeight,
    textAppearanceRes = R.style.TextAppearance_Zip_Body1_Medium,
)
