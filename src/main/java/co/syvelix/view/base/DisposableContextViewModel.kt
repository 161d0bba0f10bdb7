/*
 * Base view model that disposes all DisposableContext subscriptions when cleared.
 */
package co.syvelix.view.base

import androidx.lifecycle.ViewModel
import co.syvelix.util.DisposableContext
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class DisposableContextViewModel : ViewModel(), DisposableContext {

    override val disposables = CompositeDisposable()
    override val disposableMap = mutableMapOf<String, Disposable>()

    override fun onCleared() {
        disposables.dispose()
        // Keyed entries sit outside the composite, so each needs its own dispose call.
        disposableMap.values.forEach { it.dispose() }
    }
}
