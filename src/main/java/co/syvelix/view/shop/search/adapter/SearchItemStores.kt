/*
 * Section model wrapping a single carousel section of shop item tiles, rather than a list of
 * results, and tagged STORES_CAROUSEL by default.
 */
package co.syvelix.view.shop.search.adapter

import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.ShopItemCarouselTile

data class SearchItemStores(
    val section: CarouselSection<ShopItemCarouselTile>,
    override val type: SearchItemSectionType = SearchItemSectionType.STORES_CAROUSEL,
    override val sectionTitle: String? = null,
) : SearchItemSection
