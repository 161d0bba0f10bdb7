/*
 * Base for events whose navigation waits on a stream. Running the action cancels any pending
 * navigation and subscribes until the fragment is destroyed. The first item is then handed to the
 * subclass's subscriber.
 */
package co.syvelix.view.common

import androidx.lifecycle.Lifecycle

import co.syvelix.view.base.AbstractFragment

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

sealed class AsyncNavEvent<T> : UiEvent() {

    companion object {
        // Shared by all events, so starting a new async navigation cancels the pending one
        var asyncNavDisposable: Disposable = Disposables.disposed()
    }

    override val action: AbstractFragment.() -> Unit = {
        asyncNavDisposable.dispose()
        asyncNavDisposable = asyncNavObservable()
            .take(1)
            .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) {
                asyncNavSubscriber(it)
            }
    }

    abstract fun AbstractFragment.asyncNavObservable(): Observable<T>

    abstract fun AbstractFragment.asyncNavSubscriber(item: T)
}
