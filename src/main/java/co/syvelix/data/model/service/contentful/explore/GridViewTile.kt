/*
 * Turns a Contentful entry for a grid-style explore tile into an immutable value holding heading
 * and subheading text, colour strings, a call-to-action link and nested grid items. The secondary
 * constructor reads each field by key, resolves open types by case-insensitive enum name, and
 * wraps each linked child entry in a GridViewItem. The tracking labels are fixed strings.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.data.model.service.contentful.ContentfulMeta
import co.syvelix.util.getInt
import co.syvelix.util.getUnescapedString
import co.syvelix.util.versionEnabled
import com.contentful.java.cda.CDAEntry

/**
 * Field keys read by the secondary constructor; other fields are read by inline literal keys.
 */
const val SUBHEADING = "subheading"
const val BUTTON_OUTLINE_COLOR = "buttonOutlineColor"
const val BUTTON_FILL_COLOR = "buttonFillColor"
const val SUBHEADING_FONT_COLOR = "subheadingFontColor"
const val GRID_ITEMS = "gridItems"

data class GridViewTile(
    override val id: String,
    override val order: Int,
    override val internalName: String?,
    override val versionEnabled: Boolean,
    override val meta: ContentfulMeta? = null,
    val heading: String?,
    val headingFontColor: String?,
    val subheading: String?,
    val subheadingFontColor: String?,
    val buttonText: String?,
    val buttonTextFontColor: String?,
    val buttonFillColor: String?,
    val buttonOutlineColor: String?,
    override val url: String?,
    override val deepLink: String?,
    override val openType: OpenType,
    override val defaultOpenType: OpenType = OpenType.InternalBrowser,
    override val contentTitle: String? = heading,
    val gridItems: List<GridViewItem>?,
    override val overridedOpenType: OpenType? = null
) : ExploreTile, ContentfulOpenable {

    constructor(entry: CDAEntry) : this(
        id = entry.id(),
        order = entry.getInt(ORDER) ?: Int.MAX_VALUE,
        internalName = entry.getField(INTERNAL_NAME),
        versionEnabled = entry.versionEnabled,
        heading = entry.getUnescapedString("heading"),
        headingFontColor = entry.getField("headingFontColor"),
        subheading = entry.getUnescapedString(SUBHEADING),
        subheadingFontColor = entry.getField(SUBHEADING_FONT_COLOR),
        buttonText = entry.getField("buttonText"),
        buttonTextFontColor = entry.getField("buttonTextFontColor"),
        buttonFillColor = entry.getField(BUTTON_FILL_COLOR),
        buttonOutlineColor = entry.getField(BUTTON_OUTLINE_COLOR),
        url = entry.getField("buttonLinkUrl"),
        deepLink = entry.getField("buttonDeepLinkUrl"),
        openType = OpenType.values()
            .find { it.name.equals(entry.getField<String>("buttonLinkOpenType"), true) }
            ?: OpenType.Unknown,
        gridItems = entry.getField<List<CDAEntry>>(GRID_ITEMS)?.map(::GridViewItem),
        overridedOpenType = OpenType.values()
            .find { it.name.equals(entry.getField<String>("overridedOpenType"), true) }
    )

    override val clickTrackingLabel: String
        get() = "grid_view_cta_click"
    override val viewTrackingLabel: String
        get() = "grid_view"
}
