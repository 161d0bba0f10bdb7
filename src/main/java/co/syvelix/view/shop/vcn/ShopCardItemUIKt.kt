/*
 * Works out the card size and the edge padding from the screen width, once, on first access. On a
 * 1000 px screen the card is 840 by 509 px and the padding is 80 px minus 7 dp.
 */
@file:JvmName("ShopCardItemUIKt")

package co.syvelix.view.shop.vcn

import co.syvelix.ZipApp
import co.syvelix.util.getScreenWidthPx
import org.jetbrains.anko.dip

private const val SHOP_CARD_WIDTH_TO_SCREEN_WIDTH_RATIO = 0.84f

private const val SHOP_CARD_HEIGHT_TO_WIDTH_RATIO = 0.6064f
private const val SHOP_CARD_EDGE_PADDING_RATIO = 0.08000001f
private val reservedPadding = ZipApp.context.dip(7)

val shopCardWidth =
    (ZipApp.context.getScreenWidthPx() * SHOP_CARD_WIDTH_TO_SCREEN_WIDTH_RATIO).toInt()
val shopCardHeight = (shopCardWidth * SHOP_CARD_HEIGHT_TO_WIDTH_RATIO).toInt()
/**
 * The card width ratio plus two edge ratios makes 1.0, so the card and both unreduced paddings
 * exactly span the screen.
 */
val shopCardEdgePadding =
    (ZipApp.context.getScreenWidthPx() * SHOP_CARD_EDGE_PADDING_RATIO).toInt() - reservedPadding
