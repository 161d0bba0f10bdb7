/*
 * Builds a carousel section from a Contentful entry and a carousel type given by the caller. The
 * secondary constructor reads the scalar fields and passes the entry to carouselsOf. From the
 * type, carouselsOf chooses both the field that holds the tile entries and the tile class to
 * build. The tiles are cast unchecked to List<T>, so T must match that tile class.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.util.getBoolean
import co.syvelix.util.getInt
import co.syvelix.util.getUnescapedString
import co.syvelix.util.versionEnabled
import com.contentful.java.cda.CDAEntry
import java.util.Locale

data class CarouselSection<T : CarouselTile>(
    override val id: String,
    override val order: Int,
    override val internalName: String?,
    val heading: String?,
    val carouselType: ContentModelType,
    val carousels: List<T>?,
    override val versionEnabled: Boolean,
    val displayHeader: Boolean?
) : ExploreTile {
    /**
     * Lowercases the enum name with the default locale, e.g. SMALL_CAROUSEL gives
     * "small_carousel".
     */
    override val viewTrackingLabel: String
        get() = carouselType.name.lowercase(Locale.getDefault())

    /**
     * A missing order falls back to Integer.MAX_VALUE and a missing displayHeader to true. Because
     * of type erasure, a wrong T fails only where a tile is later used as T.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(entry: CDAEntry, carouselType: ContentModelType) : this(
        entry.id(),
        entry.getInt(ORDER) ?: Integer.MAX_VALUE,
        entry.getField(INTERNAL_NAME),
        entry.getUnescapedString(HEADING),
        carouselType,
        carouselsOf(entry, carouselType) as List<T>?,
        entry.versionEnabled,
        entry.getBoolean(DISPLAY_HEADER, true)
    )

    companion object {
        private fun carouselsOf(
            entry: CDAEntry,
            carouselType: ContentModelType
        ): List<CarouselTile>? = when (carouselType) {
            // Small and large carousels read the same field, and a missing field yields null
            // rather than an empty list.
            ContentModelType.SMALL_CAROUSEL ->
                entry.getField<ArrayList<CDAEntry>>(CAROUSELS)?.map { SmallCarouselTile(it) }

            ContentModelType.LARGE_CAROUSEL ->
                entry.getField<ArrayList<CDAEntry>>(CAROUSELS)?.map { LargeCarouselTile(it) }

            ContentModelType.JTBD_CAROUSEL ->
                entry.getField<ArrayList<CDAEntry>>(JTBD_ITEMS)?.map { JTBDCarouselTile(it) }

            // Positions passed to the tiles start at 1
            ContentModelType.TOP_STORES_CAROUSEL ->
                entry.getField<ArrayList<CDAEntry>>(TOP_STORE_ITEMS)?.mapIndexed { index, it ->
                    TopStoresCarouselTile(it, index + 1)
                }

            ContentModelType.SHOPS_CAROUSEL ->
                entry.getField<ArrayList<CDAEntry>>(SHOP_STORE_ITEMS)?.mapIndexed { index, it ->
                    ShopItemCarouselTile(it, index + 1)
                }

            else -> throw RuntimeException("Only CarouselTile type is accepted, current type is $carouselType.")
        }
    }
}
