/*
 * Builds a half-width discovery tile from a Contentful CDAEntry. The constructor takes the entry,
 * and the init block then overwrites nearly every property with values read from the entry's
 * fields, so any constructor argument except entry and defaultOpenType gets replaced. Open types
 * are matched to OpenType constants by name, ignoring case. The meta field is round-tripped
 * through Gson into ContentfulMeta, and the background asset URL is given a scheme when it lacks
 * one. Equality is defined over the constructor properties.
 */
package co.syvelix.data.model.service.contentful.discovery

import co.syvelix.data.model.service.contentful.ContentfulMeta
import co.syvelix.data.model.service.contentful.explore.ContentfulOpenable
import co.syvelix.data.model.service.contentful.explore.ExploreTile
import co.syvelix.data.model.service.contentful.explore.OpenType
import co.syvelix.di.GenericJsonParser
import co.syvelix.util.getUnescapedString
import co.syvelix.util.logNonFatalException

import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry
import com.google.gson.Gson

data class MediumTile
constructor(
    var entry: CDAEntry,
    override var url: String? = null,
    override var internalName: String? = null,
    override var deepLink: String? = null,
    override var openType: OpenType = OpenType.NativeApp,
    override var meta: ContentfulMeta? = null,
    override val defaultOpenType: OpenType = OpenType.NativeBrowser,
    override var overridedOpenType: OpenType? = null,
    var titleColor: String? = null,
    var copy: String? = null,
    var copyColour: String? = null,
    var linkText: String? = null,
    var linkColour: String? = null,
    var backgroundImageUrl: String? = null,
    var enableShadow: Boolean? = true
) : DiscoveryTile(entry), ExploreTile, ContentfulOpenable {

    override var contentTitle: String? = null

    init {
        this.contentTitle = title
        this.internalName = entry.getField("internalName") as String?
        this.url = entry.getField("url") as String? ?: ""
        // Prefers the camel-case "deepLink" key and falls back to the all-lower-case "deeplink"
        // key; the result is null only when both are absent.
        this.deepLink = entry.getField("deepLink") as String?
            ?: entry.getField("deeplink") as String?
        this.openType = entry.getField<String>("openType")?.let { value ->
            OpenType::class.java.enumConstants?.find { enum ->
                enum.name.equals(value, true)
            }

        } ?: OpenType.Unknown
        this.title = entry.getUnescapedString("title")
        this.contentTitle = title
        // Matched the same way as openType, by enum name ignoring case, so "nativeapp" gives
        // NativeApp. An absent or unmatched value leaves null rather than OpenType.Unknown.
        this.overridedOpenType = entry.getField<String>("overridedOpenType")?.let { value ->
            OpenType::class.java.enumConstants?.find { enum ->
                enum.name.equals(value, true)
            }
        }
        // The raw field value is serialised back to JSON with a new Gson instance and parsed as
        // ContentfulMeta. Any exception is logged as non-fatal and meta becomes null, so a bad
        // meta never stops the tile from being built.
        this.meta = entry.getField<Any>("meta")?.let { value ->
            try {
                GenericJsonParser.fromJson<ContentfulMeta>(
                    Gson().toJson(value),
                    ContentfulMeta::class.java
                )
            } catch (e: Exception) {
                logNonFatalException(e)
                null
            }
        }
        // titleColour and linkColour are read as raw strings, while copy, copyColour and linkText
        // go through getUnescapedString.
        this.titleColor = entry.getField("titleColour") as String?
        this.copy = entry.getUnescapedString("copy")
        this.copyColour = entry.getUnescapedString("copyColour")
        this.linkText = entry.getUnescapedString("linkText")
        this.linkColour = entry.getField("linkColour") as String?
        // Asset URLs without an http(s) scheme get "https:" prepended
        this.backgroundImageUrl =
            (entry.getField("backgroundImage") as CDAAsset?)?.url()?.let { assetUrl ->
                if (!assetUrl.startsWith("http://", true) && !assetUrl.startsWith("https://", true))
                    "https:$assetUrl"
                else
                    assetUrl
            }
        // An absent field yields false, which overrides the constructor default of true.
        this.enableShadow = entry.getField("enableShadow") as Boolean? ?: false
    }

    // Fixed label that identifies this tile type in view tracking.
    override val viewTrackingLabel: String
        get() = "half_tile"

    // Compares entry and every constructor property; contentTitle and title are left out of the
    // comparison.
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is MediumTile)
            return false

        return entry == other.entry
            && url == other.url
            && internalName == other.internalName
            && deepLink == other.deepLink
            && openType == other.openType
            && meta == other.meta
            && defaultOpenType == other.defaultOpenType
            && overridedOpenType == other.overridedOpenType
            && titleColor == other.titleColor
            && copy == other.copy
            && copyColour == other.copyColour
            && linkText == other.linkText
            && linkColour == other.linkColour
            && backgroundImageUrl == other.backgroundImageUrl
            && enableShadow == other.enableShadow
    }
}
