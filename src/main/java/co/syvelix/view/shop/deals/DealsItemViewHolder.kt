package co.syvelix.view.shop.deals

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Delegates DealsItemUi to itemUi, so binding code reads the views straight from the holder.
 */
class DealsItemViewHolder(itemView: View, itemUi: DealsItemUi) : RecyclerView.ViewHolder(itemView), DealsItemUi by itemUi
