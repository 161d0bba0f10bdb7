/*
 * Subscribes RxJava Observable, Flowable and Single streams with callbacks on the Android main
 * thread, and every function except unwrapSubscribe ties the subscription to the owner's Lifecycle
 * through AutoDispose. For streams of ApiResult, ApiSuccess data goes to onNext, while ApiError
 * throwables and exceptions thrown by onNext go to onError or to apiErrorLogger. The stream-first
 * functions only forward to the extension forms. The composite functions also keep one Disposable
 * per identifier in disposableMap and dispose the previous one before storing the next.
 */
package co.syvelix.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Implementers supply lifecycle and disposableMap. Every other member has a default body, so
 * mixing this interface into a LifecycleOwner is enough to use the extensions inside it.
 */
interface RetrofitLifecycleOwner : LifecycleOwner, ZipLogger {

    /**
     * Read and written only by the composite functions: a key maps to the latest subscription
     * started under that identifier. Nothing here removes entries, so a finished subscription
     * stays in the map until the same identifier replaces it.
     */
    val disposableMap: MutableMap<String, Disposable>

    /**
     * Every AutoDispose scope below is built from this Lifecycle, so overriding it moves every
     * lifecycle-bound subscription to another lifecycle.
     */
    val rxLifecycle: Lifecycle
        get() = this.lifecycle

    //region Subscribes (can define subscribeUntil)

    fun <T> Observable<ApiResult<T>>.apiSubscribe(
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<ApiResult<T>>(
                    subscribeUntil?.let {
                        // With subscribeUntil set, for example ON_PAUSE, the subscription is
                        // disposed when the lifecycle emits that event. With null, AutoDispose
                        // picks the end event matching the current state, such as ON_STOP after
                        // ON_START or ON_DESTROY after ON_CREATE. Every lifecycle-bound function
                        // below repeats this scope choice.
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe(
                {
                    // An ApiError arrives as an ordinary item, so it reaches onError while the
                    // stream keeps running and later items are still delivered.
                    when (it) {
                        is ApiSuccess -> {
                            // Wrapping onNext sends an exception it throws to onError instead of
                            // terminating the subscription. Errors from upstream skip onError here
                            // and reach apiErrorLogger, unlike the Flowable overload with onError.
                            try {
                                onNext.invoke(it.data)
                            } catch (t: Throwable) {
                                onError.invoke(t)
                            }
                        }
                        is ApiError -> onError.invoke(it.throwable)
                    }
                },
                apiErrorLogger
            )

    /**
     * Logging variant: ApiError throwables, onNext exceptions and upstream errors all go to
     * apiErrorLogger. With the default onNext, the subscription only drives the stream for its
     * side effects.
     */
    fun <T> Observable<ApiResult<T>>.apiSubscribe(
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit = {}
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<ApiResult<T>>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe(
                {
                    when (it) {
                        is ApiSuccess -> {
                            try {
                                onNext.invoke(it.data)
                            } catch (t: Throwable) {
                                apiErrorLogger.invoke(t)
                            }
                        }
                        is ApiError -> apiErrorLogger.invoke(it.throwable)
                    }
                },
                apiErrorLogger
            )

    /**
     * Not bound to any lifecycle. The subscription lasts until the stream terminates or the caller
     * disposes the returned Disposable. Error routing matches the logging apiSubscribe above.
     */
    fun <T> Observable<ApiResult<T>>.unwrapSubscribe(
        onNext: (T) -> Unit = {}
    ): Disposable {
        return this.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    when (it) {
                        is ApiSuccess -> {
                            try {
                                onNext.invoke(it.data)
                            } catch (t: Throwable) {
                                apiErrorLogger.invoke(t)
                            }
                        }
                        is ApiError -> apiErrorLogger.invoke(it.throwable)
                    }
                },
                apiErrorLogger
            )
    }

    /**
     * Upstream Flowable errors, ApiError items and onNext exceptions all reach onError.
     */
    fun <T> Flowable<ApiResult<T>>.apiSubscribe(
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<ApiResult<T>>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe({
                when (it) {
                    is ApiSuccess -> {
                        try {
                            onNext.invoke(it.data)
                        } catch (t: Throwable) {
                            onError.invoke(t)
                        }
                    }
                    is ApiError -> onError.invoke(it.throwable)
                }
            }, { onError.invoke(it) })

    /**
     * Same as above, but ApiError items and onNext exceptions are only logged. Upstream errors
     * have no handler here.
     */
    fun <T> Flowable<ApiResult<T>>.apiSubscribe(
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit = {}
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<ApiResult<T>>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe {
                // With only an onNext consumer, RxJava passes an upstream error to
                // RxJavaPlugins.onError wrapped in OnErrorNotImplementedException.
                when (it) {
                    is ApiSuccess -> {
                        try {
                            onNext.invoke(it.data)
                        } catch (t: Throwable) {
                            apiErrorLogger.invoke(t)
                        }
                    }
                    is ApiError -> apiErrorLogger.invoke(it.throwable)
                }
            }

    /**
     * Items are passed through as they are, without ApiResult unwrapping. The wrapping lambdas
     * adapt the Unit?-returning handlers to RxJava consumers and discard their results. Upstream
     * errors reach onError.
     */
    fun <T> Observable<T>.lifecycleSubscribe(
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit?,
        onError: (Throwable) -> Unit?
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<T>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe(
                { onNext(it) },
                { onError(it) }
            )

    /**
     * Always uses the default scope. A call with only an onNext lambda resolves here rather than
     * to the next overload, because Kotlin prefers the candidate that needs no default arguments.
     * Both overloads behave the same in that case.
     */
    fun <T> Observable<T>.lifecycleSubscribe(
        onNext: (T) -> Unit = {}
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<T>(
                    AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe(
                onNext,
                apiErrorLogger
            )

    /**
     * Upstream errors go to apiErrorLogger. With the default onNext, items are consumed and
     * ignored.
     */
    fun <T> Observable<T>.lifecycleSubscribe(
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit = {}
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<T>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe(
                onNext,
                apiErrorLogger
            )

    /**
     * Forwards onNext, onError and onComplete to the observer, but never calls its onSubscribe.
     * The returned Disposable is the only handle for cancelling early.
     */
    fun <T> Observable<T>.lifecycleSubscribe(
        observer: Observer<T>,
        subscribeUntil: Lifecycle.Event? = null
    ): Disposable {
        return this.observeOn(AndroidSchedulers.mainThread())
                .`as`(
                    AutoDispose.autoDisposable<T>(
                        subscribeUntil?.let {
                            AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                                ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                        } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    )
                ).subscribe({ observer.onNext(it!!) }, { observer.onError(it) }, { observer.onComplete() })
    }

    /**
     * Only the Consumer is registered, so an upstream error follows RxJava's missing-handler path
     * described for the Flowable overload above.
     */
    fun <T> Observable<T>.lifecycleSubscribe(
        onNext: Consumer<T>,
        subscribeUntil: Lifecycle.Event? = null
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<T>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe(onNext)

    /**
     * take(1) delivers at most one item and then completes. For a source emitting 5, 6 and 7, the
     * observer sees onNext(5), then onComplete, and the upstream is cancelled. An empty source
     * produces only onComplete.
     */
    fun <T> Observable<T>.singleSubscribe(observer: Observer<T>, subscribeUntil: Lifecycle.Event? = null): Disposable {
        return this.observeOn(AndroidSchedulers.mainThread()).take(1)
            .`as`(
                AutoDispose.autoDisposable<T>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            ).subscribe({ observer.onNext(it!!) }, { observer.onError(it) }, { observer.onComplete() })
    }

    /**
     * Flowable counterpart of the Observable overload with both handlers: upstream errors reach
     * onError.
     */
    fun <T> Flowable<T>.lifecycleSubscribe(
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit?,
        onError: (Throwable) -> Unit?
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<T>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe({ onNext(it) }, { onError(it) })

    /**
     * Flowable counterpart with logging: upstream errors go to apiErrorLogger.
     */
    fun <T> Flowable<T>.lifecycleSubscribe(
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit = {}
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<T>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe(onNext, apiErrorLogger)

    /**
     * Only the Consumer is registered, so there is no error handler on this Flowable subscription.
     */
    fun <T> Flowable<T>.lifecycleSubscribe(
        onNext: Consumer<T>,
        subscribeUntil: Lifecycle.Event? = null
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<T>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe(onNext)

    /**
     * A Single calls onNext once with its success value, or onError once with its failure, and
     * then the subscription ends.
     */
    fun <T> Single<T>.lifecycleSubscribe(
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit?,
        onError: (Throwable) -> Unit?
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<T>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe({ onNext(it) }, { onError(it) })

    /**
     * Single with logging: a failure goes to apiErrorLogger and onNext is not called.
     */
    fun <T> Single<T>.lifecycleSubscribe(
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit = {}
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<T>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe(onNext, apiErrorLogger)

    /**
     * Only the success Consumer is registered, so a failing Single has no error handler here.
     */
    fun <T> Single<T>.lifecycleSubscribe(
        onNext: Consumer<T>,
        subscribeUntil: Lifecycle.Event? = null
    ): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<T>(
                    subscribeUntil?.let {
                        AndroidLifecycleScopeProvider.from(rxLifecycle, it)
                            ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                    } ?: AndroidLifecycleScopeProvider.from(rxLifecycle)
                )
            )
            .subscribe(onNext)
    //endregion

    //region Subscribes called with the stream as their first argument

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("lifecycleSubscribeStream1")
    fun <T> lifecycleSubscribe(
        observable: Observable<T>,
        subscribeUntil: Lifecycle.Event? = null,
        onError: ((Throwable) -> Unit)? = null,
        onNext: (T) -> Unit = {}
    ): Disposable =
        if (onError == null) observable.lifecycleSubscribe(subscribeUntil, onNext)
        else observable.lifecycleSubscribe(subscribeUntil, onNext, onError)

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("lifecycleSubscribeStream2")
    fun <T> lifecycleSubscribe(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Disposable =
        observable.lifecycleSubscribe(null, onNext, onError)

    /**
     * Passes a null subscribeUntil, so the Consumer-only Observable overload uses the default
     * scope and registers no error handler.
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("lifecycleSubscribeStream3")
    fun <T> lifecycleSubscribe(observable: Observable<T>, onNext: Consumer<T>): Disposable =
        observable.lifecycleSubscribe(onNext, null)

    /**
     * [onSuccess] is another name for [onNext]; callers pass no [errorMessage] to show.
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("apiSubscribeStream4")
    fun <T> apiSubscribe(
        observable: Observable<ApiResult<T>>,
        subscribeUntil: Lifecycle.Event? = null,
        errorMessage: String? = null,
        onError: ((Throwable) -> Unit)? = null,
        onSuccess: ((T) -> Unit)? = null,
        onNext: (T) -> Unit = {}
    ): Disposable {
        // Each item goes to onSuccess and then to onNext. If both are given for an item 3,
        // onSuccess(3) runs first and then onNext(3). If onSuccess throws, onNext is skipped, and
        // the exception reaches onError or apiErrorLogger through the try inside apiSubscribe.
        val next: (T) -> Unit = { onSuccess?.invoke(it); onNext(it) }
        // A null onError selects the logging overload. In both branches, upstream errors from the
        // Observable still go to apiErrorLogger.
        return if (onError == null) observable.apiSubscribe(subscribeUntil, next)
        else observable.apiSubscribe(subscribeUntil, next, onError)
    }

    //endregion

    //region Subscribes (and composite disposable them)

    fun <T> Observable<ApiResult<T>>.compositeApiSubscribe(
        identifier: String? = null,
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // With an identifier, restarting under the same key cancels the earlier subscription, so
        // at most one subscription per key stays live. With a null identifier, the Disposable is
        // discarded and only the lifecycle scope ends the subscription.
        identifier?.let {
            // Disposing before the new subscribe prevents two subscriptions under one key from
            // delivering at once. A missing key is skipped through the safe call.
            disposableMap[it]?.dispose()
            disposableMap[it] = apiSubscribe(subscribeUntil, onNext, onError)
        } ?: run { apiSubscribe(subscribeUntil, onNext, onError) }
    }

    /**
     * Passes apiErrorLogger as onError, so ApiError throwables and onNext exceptions are logged.
     * Upstream errors are logged as well.
     */
    fun <T> Observable<ApiResult<T>>.compositeApiSubscribe(
        identifier: String? = null,
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit
    ) =
        compositeApiSubscribe(
            identifier,
            subscribeUntil,
            onNext,
            apiErrorLogger
        )

    /**
     * Same keyed replacement as compositeApiSubscribe, but items reach onNext without unwrapping,
     * and upstream errors go to onError through the two-handler lifecycleSubscribe.
     */
    fun <T> Observable<T>.compositeLifecycleSubscribe(
        identifier: String? = null,
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // A null identifier leaves disposableMap untouched, and the subscription cannot be
        // cancelled from here.
        identifier?.let {
            disposableMap[it]?.dispose()
            disposableMap[it] = lifecycleSubscribe(subscribeUntil, onNext, onError)
        } ?: run { lifecycleSubscribe(subscribeUntil, onNext, onError) }
    }

    /**
     * Uses apiErrorLogger as onError, so upstream errors are logged.
     */
    fun <T> Observable<T>.compositeLifecycleSubscribe(
        identifier: String? = null,
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit
    ) =
        compositeLifecycleSubscribe(
            identifier,
            subscribeUntil,
            onNext,
            apiErrorLogger
        )

    //endregion

    //region Composite subscribes called with the stream as their first argument

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("compositeApiSubscribeStream5")
    fun <T> compositeApiSubscribe(
        observable: Observable<ApiResult<T>>,
        identifier: String? = null,
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) = observable.compositeApiSubscribe(identifier, subscribeUntil, onNext, onError)

    /**
     * Forwards to the logging composite extension, with the same identifier replacement rules.
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("compositeApiSubscribeStream6")
    fun <T> compositeApiSubscribe(
        observable: Observable<ApiResult<T>>,
        identifier: String? = null,
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit
    ) = observable.compositeApiSubscribe(identifier, subscribeUntil, onNext)

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("compositeLifecycleSubscribeStream7")
    fun <T> compositeLifecycleSubscribe(
        observable: Observable<T>,
        identifier: String? = null,
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) = observable.compositeLifecycleSubscribe(identifier, subscribeUntil, onNext, onError)

    /**
     * Forwards to the logging composite lifecycle extension, with upstream errors going to
     * apiErrorLogger.
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("compositeLifecycleSubscribeStream8")
    fun <T> compositeLifecycleSubscribe(
        observable: Observable<T>,
        identifier: String? = null,
        subscribeUntil: Lifecycle.Event? = null,
        onNext: (T) -> Unit
    ) = observable.compositeLifecycleSubscribe(identifier, subscribeUntil, onNext)

    //endregion
}
