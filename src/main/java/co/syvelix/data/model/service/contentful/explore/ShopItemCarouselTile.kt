/*
 * Maps a Contentful entry into a carousel tile for featured stores, carrying the store's merchant
 * id and embedded text alongside the shared CarouselTile properties. The secondary constructor
 * reads each field by key and matches open-type strings to OpenType names ignoring case. The
 * caller sets the order, since it is not read from the entry. Both title and, by default,
 * contentTitle come from internalName, with an empty title when that field is missing.
 */
package co.syvelix.data.model.service.contentful.explore

import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry

data class ShopItemCarouselTile(
    override val id: String,
    override val internalName: String?,
    override val order: Int,
    override val url: String?,
    override val openType: OpenType,
    override val deepLink: String?,
    override val title: String,
    override val imageURL: String?,
    override val backgroundColor: String? = "#ffffff",
    override val contentTitle: String = title,
    val embeddedText: String?,
    val merchantId: String?,
    override val overridedOpenType: OpenType? = null,
) : CarouselTile() {

    override val defaultOpenType: OpenType = OpenType.NativeBrowser

    override val viewTrackingLabel: String
        get() = "Featured stores"

    /**
     * An unmatched or missing openType becomes OpenType.Unknown, while the same miss for
     * overridedOpenType leaves it null.
     */
    constructor(entry: CDAEntry, order: Int) : this(
        id = entry.id(),
        internalName = entry.getField("internalName"),
        order = order,
        url = entry.getField("url"),
        openType = entry.getField<String?>("openType")
            ?.let { name -> OpenType.values().find { it.name.equals(name, true) } }
            ?: OpenType.Unknown,
        deepLink = entry.getField("deepLinkUrl"),
        title = entry.getField<String?>("internalName") ?: "",
        // Asset URLs without an http(s) scheme get "https:" prepended
        imageURL = entry.getField<CDAAsset?>("image")?.url()?.let {
            if (!it.startsWith("http://", true) && !it.startsWith("https://", true)) "https:$it" else it
        },
        embeddedText = entry.getField("embeddedText"),
        merchantId = entry.getField("merchantId"),
        overridedOpenType = entry.getField<String?>("overridedOpenType")
            ?.let { name -> OpenType.values().find { it.name.equals(name, true) } },
    )
}
