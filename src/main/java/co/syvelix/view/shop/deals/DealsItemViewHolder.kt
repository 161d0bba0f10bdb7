package co.syvelix.view.shop.deals

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * Delegates DealsItemUi to itemUi, so binding code reads the views straight from the holder.
 */
class DealsItemViewHolder(itemView: View, itemUi: DealsItemUi) : RecyclerView.ViewHolder(itemView), DealsItemUi by itemUi {

    /**
     * Starts disposed so every bind can dispose the one before it.
     */
    var clicksDisposable: Disposable = Disposables.disposed()
}
