/*
 * Body1Bold text style: Body1 line height with the TextAppearance_Zip_Body1_Medium appearance and
 * no overlay.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

object Body1Bold : TextStyle(
    lineHeightRes = R.dimen.body1LineHeight,
    textAppearanceRes = R.style.TextAppearance_Zip_Body1_Medium,
)
