/*
 * The three actions available from the tap-and-zip tile.
 */
package co.syvelix.view.common.widgets.explore

enum class ShopsTapAndZipTileAction {
    NAVIGATE_TO_CARDS_TAB,
    SIGN_UP_TO_ZIP,
    DISMISS
}
