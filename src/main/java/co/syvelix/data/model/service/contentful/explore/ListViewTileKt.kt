/*
 * Contentful field keys that ListViewTile passes to CDAEntry.getField.
 */
@file:JvmName("ListViewTileKt")

package co.syvelix.data.model.service.contentful.explore

const val TAG = "tag"

const val TAG_FONT_COLOR  = "tagFontColor"

const val CARD_BACKGROUND_COLOR = "cardBackgroundColor"

const val LIST_ITEMS = "listItems"

const val LIST_VIEW_BUTTON_DEEPLINK_URL = "buttonDeeplinkUrl"
