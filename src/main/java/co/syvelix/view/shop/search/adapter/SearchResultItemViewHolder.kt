/*
 * Common RecyclerView holder base type for every search result row.
 */
package co.syvelix.view.shop.search.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Used as the shared supertype for holders of all search sections.
 */
abstract class SearchResultItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
