/*
 * Section model for a plain list of search results, with its type defaulting to LIST_ITEMS and its
 * title to null.
 */
package co.syvelix.view.shop.search.adapter

import co.syvelix.data.model.pojo.search.SearchItemResult

data class SearchItemListSection(
    val items: List<SearchItemResult>,
    override val type: SearchItemSectionType = SearchItemSectionType.LIST_ITEMS,
    override val sectionTitle: String? = null,
) : SearchItemSection
