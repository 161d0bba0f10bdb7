/*
 * Shared contract for every search section: a kind tag and an optional title.
 */
package co.syvelix.view.shop.search.adapter

interface SearchItemSection {
    val type: SearchItemSectionType
    val sectionTitle: String?
}
