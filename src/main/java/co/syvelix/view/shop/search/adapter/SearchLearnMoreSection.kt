/*
 * Section model with no payload, holding only its LEARN_MORE_SECTION type and an optional title.
 */
package co.syvelix.view.shop.search.adapter

data class SearchLearnMoreSection(
    override val type: SearchItemSectionType = SearchItemSectionType.LEARN_MORE_SECTION,
    override val sectionTitle: String? = null
) : SearchItemSection
