/*
 * Builds an explore grid tile from a Contentful delivery entry, turning loosely typed fields into
 * typed properties with fallbacks. The secondary constructor reads each field, matches open-type
 * names to OpenType constants and normalizes the image asset URL, while the tracking label and
 * content title are computed on access.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.data.model.service.contentful.ContentfulMeta
import co.syvelix.util.getInt
import co.syvelix.util.getUnescapedString
import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry

data class GridViewItem(
    override val id: String,
    override val order: Int,
    override val internalName: String?,
    override val versionEnabled: Boolean = true,
    override val url: String?,
    override val deepLink: String?,
    override val openType: OpenType,
    override val defaultOpenType: OpenType = OpenType.InternalBrowser,
    val imageUrl: String?,
    val embeddedText:String?,
    override val meta: ContentfulMeta? = null,
    override val overridedOpenType: OpenType? = null

) : ExploreTile, ContentfulOpenable {

    /**
     * A missing order becomes Int.MAX_VALUE, while an unmatched or absent openType becomes
     * OpenType.Unknown; overridedOpenType instead stays null in those same cases.
     */
    constructor(entry: CDAEntry) : this(
            id = entry.id(),
            order = entry.getInt("order") ?: Int.MAX_VALUE,
            internalName = entry.getField("internalName") as String?,
            url = entry.getField("url") as String?,
            deepLink = entry.getField("deepLinkUrl") as String?,
            // Enum names are matched case-insensitively
            openType = (entry.getField("openType") as String?)?.let { name ->
                OpenType::class.java.enumConstants?.firstOrNull { it.name.equals(name, ignoreCase = true) }
            } ?: OpenType.Unknown,
            imageUrl = (entry.getField("image") as CDAAsset?)?.let {
                // An asset without a URL yields a null imageUrl, and a protocol-relative value
                // such as //cdn/a.png gains the https: prefix.
                val url = it.url() ?: return@let null
                // Asset URLs may come without a scheme
                if (url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)) url else "https:$url"
            },
            embeddedText = entry.getUnescapedString(EMBEDDED_TEXT),
            overridedOpenType = (entry.getField("overridedOpenType") as String?)?.let { name ->
                OpenType::class.java.enumConstants?.firstOrNull { it.name.equals(name, ignoreCase = true) }
            }
    )

    /**
     * Same label for every grid tile, whatever its content.
     */
    override val clickTrackingLabel: String?
        get() = "grid_view_tile"

    /**
     * Null whenever internalName is absent.
     */
    override val contentTitle: String?
        get() = internalName

}
