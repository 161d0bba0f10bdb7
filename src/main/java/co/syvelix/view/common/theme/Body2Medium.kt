/*
 * Body2Medium text style: Body2 line height with the medium Body2 text appearance, no overlay.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Body2Medium : TextStyle(
    lineHeightRes = R.dimen.body2LineHeight,
    textAppearanceRes = R.style.TextAppearance_Zip_Body2_Medium,
)
