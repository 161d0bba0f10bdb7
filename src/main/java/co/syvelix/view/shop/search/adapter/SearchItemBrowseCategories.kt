/*
 * Section model carrying the categories to show; its type defaults to CATEGORIES_SECTION and its
 * title to null, so callers need only pass the list.
 */
package co.syvelix.view.shop.search.adapter

import co.syvelix.data.model.service.ContentfulCategory

data class SearchItemBrowseCategories(
    val categories: List<ContentfulCategory>,
    override val type: SearchItemSectionType = SearchItemSectionType.CATEGORIES_SECTION,
    override val sectionTitle: String? = null,
) : SearchItemSection
