package co.syvelix.view.common.widgets.custom

/**
 * Value is in dp; convert with display density before using it as pixels.
 */
const val GAP_BETWEEN_BOTTOM_CARD_AND_SCREEN_BOTTOM_DP = 170
