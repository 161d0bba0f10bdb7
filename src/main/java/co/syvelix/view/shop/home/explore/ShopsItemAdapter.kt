package co.syvelix.view.shop.home.explore

import co.syvelix.data.model.pojo.content.ShopHeaderItem
import co.syvelix.data.model.pojo.content.ShopSearchBarItem
import co.syvelix.data.model.pojo.content.ShopSingleUseCardTileItem
import co.syvelix.data.model.pojo.content.ShopTapAndZipTileItem
import co.syvelix.data.model.service.contentful.ContentModel

/**
 * Ranks the four static items from 1 to 4; any other ContentModel throws, so callers must pass
 * only these types.
 */
internal fun ContentModel.staticItemOrdering() = when (this) {
    is ShopHeaderItem -> 1
    is ShopSearchBarItem -> 2
    is ShopSingleUseCardTileItem -> 3
    is ShopTapAndZipTileItem -> 4
    else -> throw IllegalStateException("This should only be used for static elements")
}
