/*
 * Maps each kind of map row to the integer view type used by RecyclerView.
 */
package co.syvelix.view.map

internal enum class MapItemType(val id: Int) {
    CATEGORY_FILTER(0), STORE_ITEM(1);

    companion object {
        fun byId(id: Int): MapItemType? {
            return values().find { it.id == id }
        }
    }
}
