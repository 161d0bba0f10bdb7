/*
 * Holds one grid cell, forwards each view property to its DealsGridItemUi, and keeps the cell's
 * click subscription, which starts already disposed.
 */
package co.syvelix.view.shop.deals.page.grid

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

class DealsGridItemViewHolder(itemView: View,
                              itemUi: DealsGridItemUi): RecyclerView.ViewHolder(itemView), DealsGridItemUi by itemUi {

    var clicksDisposable: Disposable = Disposables.disposed()
}
