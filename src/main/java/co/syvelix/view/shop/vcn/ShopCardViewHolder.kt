/*
 * Forwards every row view from the UI object, with its container as the item view.
 */
package co.syvelix.view.shop.vcn

import androidx.recyclerview.widget.RecyclerView

class ShopCardViewHolder(ui: ShopCardItemUI) : RecyclerView.ViewHolder(ui.container), ShopCardItemUI by ui
