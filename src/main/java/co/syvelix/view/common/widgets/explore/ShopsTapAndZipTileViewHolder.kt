/*
 * Holds the tile UI, hands its container to the base holder, and delegates the UI interface to it.
 */
package co.syvelix.view.common.widgets.explore

import android.view.ViewGroup

import co.syvelix.view.shop.home.explore.AbstractExploreItemViewHolder

data class ShopsTapAndZipTileViewHolder (
    val tileViewUi: ShopTapAndZipTileViewUi<ViewGroup>
): AbstractExploreItemViewHolder(tileViewUi.container), ShopTapAndZipTileViewUi<ViewGroup> by tileViewUi
