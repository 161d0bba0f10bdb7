/*
 * A RecyclerView holder that exposes its row UI's views by delegating to itemUi.
 */
package co.syvelix.view.common.widgets

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ZipStyledNumberedListViewHolder(itemView: View, itemUi: ZipStyledNumberedListItemUi) :
    RecyclerView.ViewHolder(itemView), ZipStyledNumberedListItemUi by itemUi
