/*
 * Internal string constants matching field keys that MediumTile reads from its entry.
 */
package co.syvelix.data.model.service.contentful.discovery

internal const val TITLE_COLOUR = "titleColour"
internal const val COPY_COLOUR = "copyColour"
internal const val LINK_TEXT = "linkText"
internal const val LINK_COLOUR = "linkColour"
internal const val ENABLE_SHADOW = "enableShadow"
