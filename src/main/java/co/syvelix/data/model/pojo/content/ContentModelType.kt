/*
 * Enumerates the kinds of content block, each with a numeric id and an optional string key, and
 * offers lookups by either key through a linear scan of values() that returns null when nothing
 * matches.
 */
package co.syvelix.data.model.pojo.content

enum class ContentModelType(val id: Int, val value: String? = null) {
    SMALL_CAROUSEL(1, "smallCarousel"),
    LARGE_CAROUSEL(2, "largeCarousel"),
    LARGE_CAROUSEL_SECTION(3, "largeCarouselSection"),
    SMALL_CAROUSEL_SECTION(4, "smallCarouselSection"),
    LARGE_BANNER(5, "largeBanner"),
    CATEGORY(6, "category"),
    NATIVE_TILE(7, "nativeTile"),
    LARGE_EXTERNAL_TILE(8, "largeExternalTile"),
    GRID_VIEW(9, "exploreGridView"),
    GRID_VIEW_ITEM(10, "exploreGridViewItem"),
    LIST_VIEW(11, "exploreListView"),
    LIST_VIEW_ITEM(12, "exploreListViewItem"),
    ONBOARDING_CARD(13, "exploreOnboardingCard"),
    MAP_TILE(14, "exploreMapTile"),
    JTBD_CAROUSEL_SECTION(16, "exploreJtbdView"),
    JTBD_CAROUSEL(17, "exploreJtbdItems"),
    TOP_STORES_CAROUSEL_SECTION(18, "exploreTopStoreView"),
    TOP_STORES_CAROUSEL(19, "exploreTopStoreViewItems"),
    HERO_TILE(20, "exploreHeroAnimationTile"),
    SHOPS_CAROUSEL_SECTION(21, "shopSearchView"),
    SHOPS_CAROUSEL(22, "shopSearchViewItem"),
    MEDIUM_TILE(23, "exploreHalfCard"),
    SHOP_HEADER_NATIVE(24),
    SHOP_SEARCH_BAR_NATIVE(25),
    SHOP_SINGLE_USE_CARD_TILE_NATIVE(26),
    SHOP_TAP_AND_ZIP_TILE_NATIVE(27);

    /**
     * False only for the four entries declared without a string key.
     */
    fun isContentfulModel(): Boolean {
        return value != null
    }

    companion object {
        /**
         * The match on value is exact and case-sensitive, so byName("shopSearchViewItem") gives
         * SHOPS_CAROUSEL; entries with a null value can never match.
         */
        fun byName(name: String): ContentModelType? {
            values().forEach {
                if (name == it.value) {
                    return it
                }
            }

            return null
        }

        /**
         * No entry has id 15, so byId(15) returns null, as does any id outside 1..27.
         */
        fun byId(id: Int): ContentModelType? {
            values().forEach {
                if (id == it.id) {
                    return it
                }
            }

            return null
        }
    }
}
