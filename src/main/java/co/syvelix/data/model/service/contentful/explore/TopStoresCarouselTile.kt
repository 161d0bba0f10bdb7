/*
 * Turns a CMS entry into a tile for the top stores carousel by reading each field by key and
 * casting it to its expected type. The secondary constructor always sets title and contentTitle to
 * empty strings and the background to white. Two companion helpers resolve open types from their
 * names and normalise image URLs.
 */
package co.syvelix.data.model.service.contentful.explore

import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry

data class TopStoresCarouselTile(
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
    /**
     * If a field holds a value of a different type, its cast throws. An unknown or missing
     * openType becomes OpenType.Unknown, while an unknown or missing override stays null.
     */
    constructor(entry: CDAEntry, order: Int) : this(
        id = entry.id(),
        internalName = entry.getField("internalName") as String?,
        order = order,
        url = entry.getField("url") as String?,
        openType = findOpenType(entry.getField("openType") as String?) ?: OpenType.Unknown,
        deepLink = entry.getField("deepLinkUrl") as String?,
        title = "",
        imageURL = imageUrl(entry.getField("image") as CDAAsset?),
        backgroundColor = "#ffffff",
        contentTitle = "",
        embeddedText = entry.getField("embeddedText") as String?,
        merchantId = entry.getField("merchantId") as String?,
        overridedOpenType = findOpenType(entry.getField("overridedOpenType") as String?)
    )

    /**
     * A default [OpenType].
     */
    override val defaultOpenType: OpenType = OpenType.NativeBrowser

    override val viewTrackingLabel: String
        get() = "top_stores"

    companion object {
        /**
         * Names match ignoring case, so "nativebrowser" resolves to NativeBrowser. A null or
         * unmatched name gives null.
         */
        private fun findOpenType(name: String?): OpenType? =
            name
                ?.let { n -> OpenType.values().firstOrNull { it.name.equals(n, true) } }

        private fun imageUrl(asset: CDAAsset?): String? =
            asset
                ?.url()
                ?.let { url ->
                    when {
                        url.startsWith("http://", true) || url.startsWith("https://", true) -> url
                        else -> "https:$url"
                    }
                }
    }
}
