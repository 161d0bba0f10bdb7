/*
 * Builds an explore tile for a large banner from a Contentful delivery entry. The secondary
 * constructor reads each field by key, mostly using the constants in LargeBannerKt. It prepends a
 * scheme to image URLs and matches open types by name, ignoring case. A missing order becomes
 * Int.MAX_VALUE. The getters below return fixed tracking strings or pass through parsed fields.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.data.model.service.contentful.ContentfulMeta
import co.syvelix.util.getInt
import co.syvelix.util.getUnescapedString
import co.syvelix.util.versionEnabled
import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry

@Deprecated("no longer used")
data class LargeBanner(
        override val id: String,
        override val internalName: String?,
        override val versionEnabled: Boolean,
        override val meta: ContentfulMeta? = null,
        val backgroundImage: String?,
        val title: String?,
        val titleFontColour: String?,
        val subTitle: String?,
        val subTitleFontColour: String?,
        val buttonText: String?,
        val buttonArrow: Boolean?,
        val buttonLink: String?,
        val buttonFontColour: String?,
        val buttonBackgroundColour: String?,
        val backgroundColor: String?,
        override val deepLink: String?,
        override val openType: OpenType,
        override val order: Int,
        override val overridedOpenType: OpenType? = null
) : ExploreTile, ContentfulOpenable {

    /**
     * Opening the banner uses the button link as its URL, so a banner with no buttonLink has a
     * null url.
     */
    override val url: String? = buttonLink
    override val defaultOpenType = OpenType.InternalBrowser

    /**
     * Each getField result is cast with "as", so a field stored with a different type throws
     * ClassCastException instead of becoming null.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(entry: CDAEntry) : this(
            id = entry.id(),
            versionEnabled = entry.versionEnabled,
            internalName = entry.getField("internalName") as String?,
            // Asset URLs without a scheme get "https:" prepended
            backgroundImage = (entry.getField(BACKGROUND_IMAGE) as CDAAsset?)?.url()
                    ?.let { imageUrl ->
                        when (imageUrl.startsWith("http://", true) || imageUrl.startsWith("https://", true)) {
                            true -> imageUrl
                            false -> "https:$imageUrl"
                        }
                    },
            title = entry.getUnescapedString(TITLE),
            titleFontColour = entry.getField(TITLE_FONT_COLOUR) as String?,
            subTitle = entry.getUnescapedString(SUB_TITLE),
            subTitleFontColour = entry.getField(SUB_TITLE_FONT_COLOUR) as String?,
            buttonText = entry.getField("buttonText") as String?,
            buttonArrow = entry.getField(BUTTON_ARROW) as Boolean?,
            buttonLink = entry.getField(BUTTON_LINK) as String?,
            buttonFontColour = entry.getField(BUTTON_FONT_COLOUR) as String?,
            buttonBackgroundColour = entry.getField(BUTTON_BACKGROUND_COLOUR) as String?,
            backgroundColor = entry.getField(LB_BG_COLOR) as String?,
            deepLink = entry.getField("deepLink") as String? ?: entry.getField("deeplink") as String?,
            openType = (entry.getField("openType") as String?)?.let {
                // A missing or unmatched name falls back to Unknown here. An unmatched
                // overridedOpenType stays null instead.
                OpenType.values().firstOrNull { openType ->
                    openType.name.equals(it, true)
                }
            }
                    ?: OpenType.Unknown,
            order = (entry.getInt("order") ?: Int.MAX_VALUE),
            overridedOpenType = (entry.getField("overridedOpenType") as String?)?.let { overriddenOpenType ->
                OpenType.values().firstOrNull { openType ->
                    openType.name.equals(overriddenOpenType, true)
                }
            }
    )

    /**
     * The click value is the same for every banner; only the label below varies.
     */
    override val clickTrackingValue: String get() {
        return "explore_button"
    }

    override val contentTitle: String? get() {
        return title
    }

    override val viewTrackingLabel: String get() {
        return "large_banner"
    }

    /**
     * This is null when the entry has no internalName.
     */
    override val clickTrackingLabel: String? get() {
        return internalName
    }
}
