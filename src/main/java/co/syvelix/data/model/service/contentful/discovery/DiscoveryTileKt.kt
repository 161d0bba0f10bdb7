/*
 * Defines the Contentful field keys that discovery tile models read from entries, plus a parser
 * from a layout string to TextLayout.
 */
@file:JvmName("DiscoveryTileKt")

package co.syvelix.data.model.service.contentful.discovery

import java.util.Locale

/**
 * Each value is a field id looked up on a Contentful entry, as the DiscoveryTile constructor does
 * through getField and the related helpers.
 */
const val INTERNAL_NAME_KEY = "internalName"
const val TITLE = "title"
const val HEADLINE_KEY = "headline"
const val TAGLINE_KEY = "tagline"
const val HASH_TAG_KEY = "hashtag"
const val PARTNER_LOGO_KEY = "partnerLogo"
const val FEATURED_IMAGE_KEY = "featuredImage"
const val FEATURED_IMAGE_NEW_KEY = "featuredImageNew"
const val CONTENT_URL_KEY = "contentUrl"
const val CATEGORY_KEY = "category"
const val ORDER_KEY = "order"
const val BACKGROUND_COLOR_KEY = "backgroundColour"
const val CATEGORY_BACKGROUND_COLOR = "categoryBackgroundColour"
const val BUTTON_TITLE_FONT_COLOR = "buttonTitleFontColour"
const val BUTTON_BORDER_COLOR = "buttonBorderColour"
const val BUTTON_LINK_KEY = "buttonlink"
const val IS_MARKETING = "isMarketing"
const val TEXT_LAYOUT = "textLayout"

const val HEADLINE_FONT_COLOR = "headlineFontColour"
const val HEADLINE_FONT_WEIGHT = "headlineFontWeight"
const val HEADLINE_FONT_SIZE = "headlineFontSize"

const val TAGLINE_FONT_COLOR = "taglineFontColour"
const val TAGLINE_FONT_WEIGHT = "taglineFontWeight"
const val TAGLINE_FONT_SIZE = "taglineFontSize"

const val CATEGORY_FONT_COLOR = "categoryFontColour"
const val EXTERNAL_URL_KEY = "externalUrl"
const val URL_KEY = "url"
const val META = "meta"

/**
 * Uppercases the string in the default locale and matches it against TextLayout constant names, so
 * "default" yields TextLayout.DEFAULT; a name that matches no constant makes valueOf throw, and
 * the catch turns that into null.
 */
fun String.toTextLayout(): TextLayout? {
    return try {
        TextLayout.valueOf(uppercase(Locale.getDefault()))
    } catch (e: Exception) {
        null
    }
}
