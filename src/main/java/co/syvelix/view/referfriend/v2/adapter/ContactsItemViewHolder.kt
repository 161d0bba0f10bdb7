/*
 * Holds one contact row and passes its ContactItemUi calls to itemUi by delegation. It also owns
 * the click subscriptions for the bound contact, and recycle disposes them for good.
 */
package co.syvelix.view.referfriend.v2.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable

class ContactsItemViewHolder(itemView: View, itemUi: ContactItemUi) :
        RecyclerView.ViewHolder(itemView), ContactItemUi by itemUi {

    var compositeDisposable = CompositeDisposable()

    fun recycle() {
        compositeDisposable.dispose()
    }
}
