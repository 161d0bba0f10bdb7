/*
 * Wraps one row view and exposes its icon, title and subtitle by delegating to the item UI.
 */
package co.syvelix.view.tapandzip.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TapAndZipBenefitsListViewHolder(
    itemView: View,
    itemUi: TapAndZipBenefitsListItemUi
) : RecyclerView.ViewHolder(itemView),
    TapAndZipBenefitsListItemUi by itemUi
