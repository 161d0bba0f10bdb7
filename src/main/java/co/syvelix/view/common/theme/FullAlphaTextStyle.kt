/*
 * Base for text styles that always add the ThemeOverlay_AlphaEmphasisFull overlay; subclasses
 * supply only the line height and the appearance ids.
 */
package co.syvelix.view.common.theme

import co.syvelix.R

sealed class FullAlphaTextStyle(
    lineHeightResId: Int,
    resId: Int,
) : TextStyle(
    lineHeightRes = lineHeightResId,
    textAppearanceRes = resId,
    themeRes = R.style.ThemeOverlay_AlphaEmphasisFull,
)
