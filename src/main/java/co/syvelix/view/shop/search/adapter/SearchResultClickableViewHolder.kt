/*
 * Base holder for rows that hold Rx subscriptions, which are released by recycle().
 */
package co.syvelix.view.shop.search.adapter

import android.view.View

import io.reactivex.disposables.CompositeDisposable

abstract class SearchResultClickableViewHolder(itemView: View): SearchResultItemViewHolder(itemView) {
    var compositeDisposable = CompositeDisposable()

    /**
     * The disposable is replaced after disposal because a disposed CompositeDisposable immediately
     * disposes anything added to it later.
     */
    fun recycle() {
        compositeDisposable.dispose()
        compositeDisposable = CompositeDisposable()
    }
}
