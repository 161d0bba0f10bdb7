/*
 * Turns a single-use card tile UI into an explore list view holder rooted at its container,
 * delegating all tile properties to it.
 */
package co.syvelix.view.common.widgets.explore

import android.view.ViewGroup

import co.syvelix.view.shop.home.explore.AbstractExploreItemViewHolder

data class ShopSingleUseCardTileViewHolder(val singleUseCardUi: ShopSingleUseCardTileViewUi<ViewGroup>) :
    AbstractExploreItemViewHolder(singleUseCardUi.container),
    ShopSingleUseCardTileViewUi<ViewGroup> by singleUseCardUi
