/*
 * Section model holding the search results for the dynamic stores carousel, tagged
 * DYNAMIC_STORES_CAROUSEL by default and untitled unless a title is given.
 */
package co.syvelix.view.shop.search.adapter

import co.syvelix.data.model.pojo.search.SearchItemResult

data class SearchItemDynamicStores(
    val section: List<SearchItemResult>,
    override val type: SearchItemSectionType = SearchItemSectionType.DYNAMIC_STORES_CAROUSEL,
    override val sectionTitle: String? = null,
) : SearchItemSection
