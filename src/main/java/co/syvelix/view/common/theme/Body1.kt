/*
 * Body1 text style: Body1 line height with the TextAppearance_Zip_Body1 appearance and no theme
 * overlay.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Body1 : TextStyle(
    lineHeightRes = R.dimen.body1LineHeight,
    textAppearanceRes = R.style.TextAppearance_Zip_Body1,
)
