/*
 * Builds a hero explore tile from a Contentful entry, holding an animated-text asset URL, search
 * bar text and sort order. The asset URL is normalised to a full https address when it has no
 * scheme.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.util.getInt
import co.syvelix.util.versionEnabled

import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry

data class HeroTile(
    override val id: String,
    override val internalName: String?,
    override val versionEnabled: Boolean,
    val animatedTextAssetUrl: String?,
    val searchBarText: String?,
    override val order: Int,
) : ExploreTile{

    constructor(entry: CDAEntry) : this(
        id = entry.id(),
        internalName = entry.getField(INTERNAL_NAME),
        versionEnabled = entry.versionEnabled,
        // Asset URLs may be protocol-relative; default them to https
        animatedTextAssetUrl = entry.getField<CDAAsset?>("animatedText")?.url()
            ?.let { url ->
                when{
                    url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true) -> url
                    else -> "https:$url"
                }
            },
        searchBarText = entry.getField("searchbarText"),
        order = entry.getInt(ORDER) ?: Int.MAX_VALUE
    )

    override val viewTrackingLabel: String
        get() = "hero_tile"
}

/**
 * These values match the literal keys the constructor reads.
 */
const val ANIMATED_TEXT = "animatedText"
const val SEARCH_BAR_TEXT = "searchbarText"
