/*
 * Maps a Contentful entry into a small carousel tile, taking its order from the entry itself and
 * defaulting to opening in the native app. Open-type strings are matched to OpenType names
 * ignoring case, just as in ShopItemCarouselTile.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.util.getInt
import co.syvelix.util.getUnescapedString
import com.contentful.java.cda.CDAEntry

data class SmallCarouselTile(
    override val id: String,
    override val internalName: String?,
    override val order: Int,
    override val url: String?,
    override val title: String,
    override val openType: OpenType,
    override val deepLink: String?,
    override val contentTitle: String? = title,
    override val imageURL: String? = null,
    override val backgroundColor: String?,
    override val overridedOpenType: OpenType? = null,
) : CarouselTile() {

    override val defaultOpenType: OpenType = OpenType.NativeApp

    override val viewTrackingLabel: String
        get() = "small_carousel"

    /**
     * A missing order becomes Int.MAX_VALUE, and deepLink is read from "deepLink" first, then from
     * "deeplink". A missing contentTitle makes the !! throw NullPointerException. imageURL is
     * never read here, so it stays null.
     */
    constructor(entry: CDAEntry) : this(
        id = entry.id(),
        internalName = entry.getField("internalName"),
        order = entry.getInt("order") ?: Int.MAX_VALUE,
        url = entry.getField("url"),
        openType = entry.getField<String?>("openType")
            ?.let { name -> OpenType.values().find { it.name.equals(name, true) } }
            ?: OpenType.Unknown,
        deepLink = entry.getField<String?>("deepLink") ?: entry.getField<String?>("deeplink"),
        title = entry.getUnescapedString("contentTitle")!!,
        backgroundColor = entry.getField("backgroundColour"),
        overridedOpenType = entry.getField<String?>("overridedOpenType")
            ?.let { name -> OpenType.values().find { it.name.equals(name, true) } },
    )
}
