/*
 * Builds the common fields of a discovery tile from a Contentful entry, and concrete subclasses
 * extend it. The secondary constructor reads each field by key from the entry and turns asset
 * fields into absolute URLs through a private extension. Where a field is absent, it fills in a
 * default.
 */
package co.syvelix.data.model.service.contentful.discovery

import co.syvelix.data.model.service.contentful.ContentModel
import co.syvelix.util.getInt
import co.syvelix.util.getUnescapedString
import co.syvelix.util.versionEnabled
import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry

/**
 * Text and image fields are var and can be reassigned after construction, while the colour, layout
 * and ContentModel fields stay fixed.
 */
abstract class DiscoveryTile(
    override val id: String,
    override val internalName: String?,
    var title: String?,
    var partnerLogo: String?,
    var hashTag: String?,
    var featuredImageURL: String?,
    var featuredImageNewURL: String?,
    var category: String?,
    var headLine: String?,
    var tagLine: String?,
    val headlineFontColour: String?,
    val taglineFontColour: String?,
    val categoryFontColour: String?,
    val isMarketing: Boolean,
    val textLayout: TextLayout,
    override val order: Int,
    override val versionEnabled: Boolean
) : ContentModel {

    /**
     * A missing isMarketing reads as false, a missing or unknown textLayout as TextLayout.DEFAULT,
     * and a missing order as Int.MAX_VALUE, which then feeds adapterId, so id "a1" hashes the
     * string "a12147483647".
     */
    constructor(entry: CDAEntry) : this(
        id = entry.id(),
        internalName = entry.getField(INTERNAL_NAME_KEY),
        title = entry.getField(TITLE),
        partnerLogo = entry.getField<CDAAsset?>(PARTNER_LOGO_KEY)?.httpsUrl,
        hashTag = entry.getField(HASH_TAG_KEY),
        featuredImageURL = entry.getField<CDAAsset?>(FEATURED_IMAGE_KEY)?.httpsUrl,
        featuredImageNewURL = entry.getField<CDAAsset?>(FEATURED_IMAGE_NEW_KEY)?.httpsUrl,
        category = entry.getField(CATEGORY_KEY),
        headLine = entry.getUnescapedString(HEADLINE_KEY),
        tagLine = entry.getUnescapedString(TAGLINE_KEY),
        headlineFontColour = entry.getField(HEADLINE_FONT_COLOR),
        taglineFontColour = entry.getField(TAGLINE_FONT_COLOR),
        categoryFontColour = entry.getField(CATEGORY_FONT_COLOR),
        isMarketing = entry.getField(IS_MARKETING) ?: false,
        textLayout = entry.getField<String>(TEXT_LAYOUT)?.toTextLayout() ?: TextLayout.DEFAULT,
        order = entry.getInt(ORDER_KEY) ?: Int.MAX_VALUE,
        versionEnabled = entry.versionEnabled
    )

    private companion object {
        private val CDAAsset.httpsUrl: String?
            get() = url()?.let { url ->
                if (url.startsWith("http://", ignoreCase = true) ||
                    url.startsWith("https://", ignoreCase = true)
                ) {
                    url
                } else {
                    "https:$url"
                }
            }
    }
}
