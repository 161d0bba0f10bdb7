/*
 * Body2 text style: Body2 line height with the TextAppearance_Zip_Body2 appearance and no theme
 * overlay.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Body2 : TextStyle(
    lineHeightRes = R.dimen.body2LineHeight,
    textAppearanceRes = R.style.TextAppearance_Zip_Body2,
)
