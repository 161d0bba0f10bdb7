/*
 * Flags three shop item types as static content; any other model returns false.
 */
package co.syvelix.data.model.pojo.content

import co.syvelix.data.model.service.contentful.ContentModel

fun ContentModel.isStaticType(): Boolean {
    return this is ShopSearchBarItem || this is ShopSingleUseCardTileItem || this is ShopHeaderItem
}
