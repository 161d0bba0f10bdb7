/*
 * Shared RecyclerView view holder base for explore items.
 */
package co.syvelix.view.shop.home.explore

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class AbstractExploreItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
