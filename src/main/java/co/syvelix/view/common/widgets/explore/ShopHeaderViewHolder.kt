/*
 * Turns a header UI into an explore list view holder that uses the UI's container as its item view
 * and delegates the whole UI interface to it.
 */
package co.syvelix.view.common.widgets.explore

import android.view.ViewGroup

import co.syvelix.view.shop.home.explore.AbstractExploreItemViewHolder

data class ShopHeaderViewHolder(
    val shopHeaderViewUi: ShopHeaderViewUi<ViewGroup>
) : AbstractExploreItemViewHolder(shopHeaderViewUi.container), ShopHeaderViewUi<ViewGroup>

    by shopHeaderViewUi
