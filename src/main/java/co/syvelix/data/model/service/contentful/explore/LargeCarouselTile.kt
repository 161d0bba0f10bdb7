/*
 * Holds the data for one large carousel tile, built either directly or from a Contentful CDA entry
 * whose fields the secondary constructor maps onto the primary one. The class fixes its own
 * default open type and view-tracking label.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.util.getInt
import co.syvelix.util.getUnescapedString
import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry

/**
 * Tile of Large carousel data
 * [CarouselTile]
 */
data class LargeCarouselTile(
    override val id: String,
    override val internalName: String?,
    override val order: Int,
    override val title: String,
    override val url: String?,
    override val openType: OpenType,
    override val deepLink: String?,
    override val contentTitle: String? = title,
    val subTitle: String?,
    override val imageURL: String?,
    override val backgroundColor: String?,
    override val overridedOpenType: OpenType? = null
) : CarouselTile() {

    /**
     * Fixed for every large tile, whatever the entry contains.
     */
    override val defaultOpenType: OpenType
        get() = OpenType.InternalBrowser

    /**
     * Constant label shared by all instances.
     */
    override val viewTrackingLabel: String
        get() = "large_carousel"

    /**
     * Throws if largeContentTitle is absent. A missing order becomes Int.MAX_VALUE, contentTitle
     * copies title, deepLink falls back to the lowercase "deeplink" field, and overridedOpenType
     * stays null.
     */
    constructor(entry: CDAEntry) : this(
        id = entry.id(),
        internalName = entry.getField<String>("internalName"),
        order = entry.getInt("order") ?: Int.MAX_VALUE,
        title = entry.getUnescapedString("largeContentTitle")!!,
        url = entry.getField<String>("url"),
        // Case-insensitive lookup by enum name, Unknown when missing or unmatched
        openType = entry.getField<String>("openType")?.let { value ->
            OpenType.values().firstOrNull { it.name.equals(value, true) }
        } ?: OpenType.Unknown,
        deepLink = entry.getField<String>("deepLink")
            ?: entry.getField<String>("deeplink"),
        subTitle = entry.getUnescapedString("largeContentSubTitle"),
        // Protocol-relative asset URLs get an https scheme
        imageURL = (entry.getField<CDAAsset>("largeContent")?.url()?.let {
            if(!it.startsWith("http://", true) && !it.startsWith("https://", true)) "https:$it"
            else it
        }),
        backgroundColor = entry.getField<String>("backgroundColour")
    )
}
