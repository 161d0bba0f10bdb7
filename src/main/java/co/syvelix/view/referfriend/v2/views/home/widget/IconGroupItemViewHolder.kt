/*
 * Holds an item view and forwards container and iconTextView to the IconGroupItemUi it wraps.
 */
package co.syvelix.view.referfriend.v2.views.home.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class IconGroupItemViewHolder(itemView: View,
                              itemUi: IconGroupItemUi) : RecyclerView.ViewHolder(itemView), IconGroupItemUi by itemUi
