/*
 * Search result entries each expose a Long item id and an Int view type.
 */
package co.syvelix.data.model.service

interface SearchResultListItem {
    val itemId: Long
    val itemViewType: Int
}
