/*
 * Picks the icon set for numbered list items: TEAL uses green icons and NAVY uses dark ones.
 */
package co.syvelix.view.common.widgets

enum class ZipStyledNumberColor {
    TEAL, NAVY
}
