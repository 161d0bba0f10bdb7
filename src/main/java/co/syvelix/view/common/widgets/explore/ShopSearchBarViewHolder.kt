/*
 * Turns a search-bar UI into an explore list view holder that uses the UI's container as its item
 * view and delegates the UI interface to it.
 */
package co.syvelix.view.common.widgets.explore

import android.view.ViewGroup

import co.syvelix.view.shop.home.explore.AbstractExploreItemViewHolder

data class ShopSearchBarViewHolder(
    val shopSearchViewUi: ShopSearchBarViewUi<ViewGroup>

) : AbstractExploreItemViewHolder(shopSearchViewUi.container), ShopSearchBarViewUi<ViewGroup>
    by shopSearchViewUi
