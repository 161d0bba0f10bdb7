/*
 * Contentful field keys shared by explore tiles; each must equal the content model's field ID
 * exactly.
 */
@file:JvmName("ExploreTileKt")

package co.syvelix.data.model.service.contentful.explore

const val BG_COLOR = "backgroundColour"

const val NAME_COLOR = "nameColor"

const val NAME_TEXT_COLOR = "nameTextColor"

const val HEADING_FONT_COLOR = "headingFontColor"

const val URL = "url"

/**
 * Differs from DEEP_LINK_NEW only in case, so the two name separate fields.
 */
const val DEEP_LINK = "deepLink"

const val DEEP_LINK_NEW = "deeplink"

const val DEEP_LINK_URL = "deepLinkUrl"

const val OPEN_TYPE = "openType"

/**
 * Read by overridingOpenType, while BUTTON_OPEN_TYPE is read by buttonOpenType.
 */
const val OVERRIDE_OPEN_TYPE = "overridedOpenType"

const val NAME = "name"

const val ORDER = "order"

const val INTERNAL_NAME = "internalName"

const val IMAGE = "image"

const val HEADING = "heading"

const val DISPLAY_HEADER = "displayHeader"

const val BUTTON_LINK_URL = "buttonLinkUrl"

const val BUTTON_DEEPLINK_URL = "buttonDeepLinkUrl"

const val BUTTON_OPEN_TYPE = "buttonLinkOpenType"

const val BUTTON_TEXT = "buttonText"
const val BUTTON_TEXT_FONT_COLOR = "buttonTextFontColor"
