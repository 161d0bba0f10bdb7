/*
 * Gives each search section kind an integer id and maps ids back to kinds.
 */
package co.syvelix.view.shop.search.adapter

enum class SearchItemSectionType(val id: Int) {
    LEARN_MORE_SECTION(1),
    LIST_ITEMS(2),
    STORES_CAROUSEL(3),
    CATEGORIES_SECTION(4),
    DYNAMIC_STORES_CAROUSEL(5);

    companion object {
        /**
         * Matches the id against each kind's id in turn, so 3 gives STORES_CAROUSEL, while an id
         * outside 1 to 5, such as 0, gives null instead of throwing.
         */
        fun byId(id: Int): SearchItemSectionType? {
            return when (id) {
                LEARN_MORE_SECTION.id -> LEARN_MORE_SECTION
                DYNAMIC_STORES_CAROUSEL.id -> DYNAMIC_STORES_CAROUSEL
                CATEGORIES_SECTION.id -> CATEGORIES_SECTION
                LIST_ITEMS.id -> LIST_ITEMS
                STORES_CAROUSEL.id -> STORES_CAROUSEL
                else -> {
                    null
                }
            }
        }
    }
}
