/*
 * Builds a carousel tile from a Contentful entry. The secondary constructor reads each field by
 * key, supplies fallbacks for missing values, and passes them to the primary constructor. The
 * private companion helpers turn the raw open type name, the image asset and the meta object into
 * typed values. A bad meta field is logged and becomes null, so the tile is still built.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.data.model.service.contentful.ContentfulMeta
import co.syvelix.di.GenericJsonParser
import co.syvelix.util.getInt
import co.syvelix.util.getUnescapedString
import co.syvelix.util.logNonFatalException

import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry
import com.google.gson.Gson

data class JTBDCarouselTile(
    override val id: String,
    override val internalName: String?,
    override val order: Int,
    override val url: String?,
    override val openType: OpenType,
    override val deepLink: String?,
    override val title: String,
    override val imageURL: String?,
    override val backgroundColor: String?,
    override val contentTitle: String = title,
    override val meta: ContentfulMeta?,
    val nameColor: String?,
    val embeddedText: String?,
    val merchantId: String?,
    override val overridedOpenType: OpenType? = null,
) : CarouselTile() {

    override val defaultOpenType: OpenType get() = OpenType.NativeApp

    override val viewTrackingLabel: String? get() = "jobs_to_be_done"

    /**
     * A missing order becomes Int.MAX_VALUE, and a missing name becomes an empty string. An
     * unmatched openType becomes OpenType.Unknown, but overridedOpenType stays null. contentTitle
     * is not passed, so it takes the same value as title.
     */
    constructor(entry: CDAEntry) : this(
        entry.id(),
        entry.getField("internalName"),
        entry.getInt("order") ?: Int.MAX_VALUE,
        entry.getField("url"),
        openTypeOf(entry.getField("openType")) ?: OpenType.Unknown,
        entry.getField("deepLinkUrl"),
        entry.getUnescapedString("name") ?: "",
        imageUrlOf(entry.getField("image")),
        entry.getField("backgroundColour"),
        meta = metaOf(entry.getField("meta")),
        nameColor = entry.getField("nameTextColor"),
        embeddedText = entry.getField("embeddedText"),
        merchantId = entry.getField("merchantId"),
        overridedOpenType = openTypeOf(entry.getField("overridedOpenType"))
    )

    private companion object {
        // Case-insensitive match on OpenType enum names. null when the field is
        // absent or the value doesn't match any known OpenType.
        private fun openTypeOf(name: String?): OpenType? = name?.let { value ->
            OpenType.values().firstOrNull { it.name.equals(value, ignoreCase = true) }
        }

        // Returns the asset URL, prefixed with "https:" if it has no http(s) scheme.
        private fun imageUrlOf(asset: CDAAsset?): String? =
            asset?.url()?.let { url ->
                if (url.startsWith("http://", ignoreCase = true) ||
                    url.startsWith("https://", ignoreCase = true)
                ) {
                    url
                } else {
                    "https:$url"
                }
            }

        // Parse the structured meta object. Returns null when the field is
        // absent or can't be parsed.
        private fun metaOf(raw: Any?): ContentfulMeta? {
            if (raw == null) return null
            return try {
                // The field arrives as an untyped object, so it is serialized back to JSON and
                // then parsed into ContentfulMeta.
                val json = Gson().toJson(raw)
                GenericJsonParser.fromJson(json, ContentfulMeta::class.java)
            } catch (e: Exception) {
                // The failure is logged without rethrowing, so a malformed meta field only drops
                // the meta and does not abort tile construction.
                logNonFatalException(e)
                null
            }
        }
    }
}
