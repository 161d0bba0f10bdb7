/*
 * Lets an implementing class subscribe to RxJava Observables and keep every resulting Disposable,
 * either in one CompositeDisposable or in a map keyed by a string identifier. The stream-first
 * members only forward to the Observable extension overloads. Their JvmName annotations give them
 * distinct JVM names. A keyed subscription disposes the previous one under the same key before
 * storing the new one, so at most one subscription per key stays live.
 */
package co.syvelix.util

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign

interface DisposableContext {
    /**
     * Holds all unkeyed subscriptions. Nothing in this interface disposes or clears it; that is
     * left to the implementer.
     */
    val disposables: CompositeDisposable
    /**
     * One live Disposable per identifier. This interface replaces entries but never removes them.
     */
    val disposableMap: MutableMap<String, Disposable>

    // Stream-first forms, as the repositories and view models call them.

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("compositeSubscribeStream1")
    fun <T> compositeSubscribe(observable: Observable<T>, identifier: String? = null, onNext: (T) -> Unit) =
        observable.compositeSubscribe(identifier, onNext)

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("compositeSubscribeStream2")
    fun <T> compositeSubscribe(observable: Observable<T>, observer: Consumer<T>) =
        observable.compositeSubscribe(null, observer)

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("compositeSubscribeStream3")
    fun <T> compositeSubscribe(
        observable: Observable<T>,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit,
        doFinally: () -> Unit = {}
    ) = observable.compositeSubscribe(onNext, onError, doFinally)

    fun <T> Observable<T>.compositeSubscribe(observer: Consumer<T>) {
        disposables += this.subscribe(observer)
    }

    fun <T> Observable<T>.compositeSubscribe(identifier: String? = null, observer: Consumer<T>) {
        if (identifier != null) {
            // Disposing first ends the older subscription for this key. For example, two calls
            // with "search" leave only the second running. Without this, the first would keep
            // emitting and could no longer be reached.
            disposableMap[identifier]?.dispose()
            disposableMap[identifier] = this.subscribe(observer)
        } else
            disposables += this.subscribe(observer)
    }

    /**
     * subscribe with only onNext has no error handler, so an error from the stream reaches
     * RxJavaPlugins.onError as OnErrorNotImplementedException.
     */
    fun <T> Observable<T>.compositeSubscribe(identifier: String? = null, onNext: (T) -> Unit) {
        if (identifier != null) {
            disposableMap[identifier]?.dispose()
            disposableMap[identifier] = this.subscribe(onNext)
        } else
            disposables += this.subscribe(onNext)
    }

    fun <T> Observable<T>.compositeSubscribe(
        identifier: String? = null,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        if (identifier != null) {
            disposableMap[identifier]?.dispose()
            disposableMap[identifier] = this.subscribe(onNext, onError)
        } else
            disposables += this.subscribe(onNext, onError)
    }

    fun <T> Observable<T>.compositeSubscribe(observer: (T) -> Unit) {
        disposables += this.subscribe(observer)
    }

    /**
     * There is no identifier here, so repeated calls add new subscriptions to disposables instead
     * of replacing earlier ones.
     */
    fun <T> Observable<T>.compositeSubscribe(
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit,
        onFinal: () -> Unit = {}
    ) {
        // doFinally runs onFinal once the stream completes, errors or is disposed, so the cleanup
        // also runs when disposables is cleared.
        disposables += this.doFinally(onFinal).subscribe(onNext, onError)
    }
}
