package co.syvelix.view.common.theme

import co.syvelix.R

/**
 * Subclasses always get the full-alpha-emphasis theme overlay; they cannot choose another.
 */
sealed class FullAlphaTextStyle(
    override val lineHeightRes: Int,
    override val textAppearanceRes: Int,
) : TextStyle(
    lineHeightRes = lineHeightRes,
    textAppearanceRes = textAppearanceRes,
    themeRes = R.style.ThemeOverlay_AlphaEmphasisFull,
)
