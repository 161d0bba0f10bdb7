/*
 * Holds the field keys that LargeBanner uses to read its entry. JvmName fixes the Java facade
 * class name to LargeBannerKt.
 */
@file:JvmName("LargeBannerKt")

package co.syvelix.data.model.service.contentful.explore

const val TITLE = "title"
const val TITLE_FONT_COLOUR = "titleFontColour"
const val SUB_TITLE = "subTitle"
const val SUB_TITLE_FONT_COLOUR = "subTitleFontColour"
const val BACKGROUND_IMAGE = "backgroundImage"
const val BUTTON_LINK = "buttonLink"
const val BUTTON_FONT_COLOUR = "buttonFontColour"
const val BUTTON_ARROW = "buttonArrow"
const val BUTTON_BACKGROUND_COLOUR = "buttonBackgroundColour"
/**
 * The entry's backgroundColor property is read from the field stored under this key.
 */
const val LB_BG_COLOR = "iOsBackgroundRefreshColour"
