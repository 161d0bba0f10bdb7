/*
 * Wraps the outcome of each backend call as an ApiSuccess or ApiError item, so that RxJava streams
 * keep flowing after a failure. The extensions here transform, inspect, unwrap, filter or rethrow
 * those items. Transformations such as tryOrError and innerMap turn exceptions thrown by their
 * block into ApiError items. Errors pass through them with the same throwable. At the end of a
 * stream, withoutErrors drops errors, cancelOnError turns them into a stream error, and errors
 * keeps only the throwables.
 */
package co.syvelix.data.model.service

import io.reactivex.Observable

/**
 * The result of a backend call as an item of its stream: a failed call arrives as an [ApiError]
 * item instead of ending the stream (see ZipCallAdapterFactoryWrapper).
 */
sealed class ApiResult<out T>

data class ApiSuccess<out T>(val data: T) : ApiResult<T>()

data class ApiError<out T>(val throwable: Throwable) : ApiResult<T>()

/**
 * The data of a success, null for an error.
 */
val <T> ApiResult<T>.data: T?
    @JvmName("dataOrNull") get() = (this as? ApiSuccess)?.data

/**
 * An exception from block becomes an ApiError instead of propagating. An incoming ApiError is
 * rebuilt with the same throwable so its type parameter can change to R.
 */
inline fun <T, R> ApiResult<T>.tryOrError(block: (T) -> R) = when (this) {
    is ApiSuccess -> try {
        ApiSuccess(block(data))
    } catch (e: Exception) {
        ApiError(e)
    }
    is ApiError -> ApiError(throwable)
}

inline fun <T, R> Observable<ApiResult<T>>.innerMap(crossinline block: (T) -> R): Observable<ApiResult<R>> =
    map { data -> data.tryOrError(block) }

/**
 * Returns the same success instance after running block. Unlike tryOrError, an exception from
 * block propagates.
 */
inline fun <T> ApiResult<T>.innerDoOnNext(block: (T) -> Unit) = when (this) {
    is ApiSuccess -> {
        block(data)
        this
    }
    is ApiError -> ApiError(throwable)
}

/**
 * Error items pass downstream unchanged, and block never runs for them.
 */
inline fun <T> Observable<ApiResult<T>>.innerDoOnNext(crossinline block: (T) -> Unit) : Observable<ApiResult<T>> =
    doOnNext { data ->
        if (data is ApiSuccess) {
            block(data.data)
        }
    }

/**
 * An exception thrown inside onNext is routed to onError, so onError can also fire for a success.
 */
inline fun <T> ApiResult<T>.unwrap(
    crossinline onError: (Throwable) -> Unit = {},
    crossinline onNext: (T) -> Unit = {}
) {
    when (this) {
        is ApiSuccess -> try {
            onNext(data)
        } catch (t: Throwable) {
            onError(t)
        }
        is ApiError -> onError(throwable)
    }
}

@Suppress("UNCHECKED_CAST")
inline fun <T> Observable<ApiResult<T>>.mapToAny(): Observable<ApiResult<Any>> =
    flatMap { Observable.just(it as ApiResult<Any>) }

/**
 * On failure, onError gets each side's throwable, or null for a side that succeeded. For example,
 * (success, error e) gives (null, e). An exception from onNext arrives as (t, null).
 */
inline fun <A, B> Pair<ApiResult<A>, ApiResult<B>>.unwrapPair(
    crossinline onError: (Pair<Throwable?, Throwable?>) -> Unit = {},
    crossinline onNext: (Pair<A, B>) -> Unit = {}
) {
    when {
        first is ApiSuccess<A> && second is ApiSuccess<B> -> try {
            onNext((first as ApiSuccess<A>).data to (second as ApiSuccess<B>).data)
        } catch (t: Throwable) {
            onError(t to null)
        }
        else -> {
            val exceptions = toList().map { data -> (data as? ApiError)?.throwable }
            onError(exceptions.first() to exceptions.last())
        }
    }
}

/**
 * Errors are discarded without any signal downstream.
 */
inline fun <T> Observable<ApiResult<T>>.withoutErrors(): Observable<T> =
    flatMap { data ->
        when (data) {
            is ApiSuccess -> Observable.just(data.data)
            is ApiError -> Observable.empty<T>()
        }
    }

/**
 * Throwing inside flatMap ends the resulting stream with that throwable, so later items are not
 * delivered.
 */
inline fun <T> Observable<ApiResult<T>>.cancelOnError(): Observable<T> =
    flatMap { data ->
        when (data) {
            is ApiSuccess -> Observable.just(data.data)
            is ApiError -> throw data.throwable
        }
    }

inline val <T> Observable<ApiResult<T>>.errors: Observable<Throwable>
    get() = ofType(ApiError::class.java).map { it.throwable }

/**
 * With the defaults, each item becomes an ApiSuccess, and an upstream error becomes one ApiError
 * item, after which the stream completes instead of failing.
 */
inline fun <T> Observable<T>.toApiResult(
    crossinline onNextMapper: (T) -> Observable<ApiSuccess<T>> = { Observable.just(ApiSuccess(it)) },
    crossinline onErrorMapper: (Throwable) -> Observable<ApiError<T>> = { Observable.just(ApiError(it)) },
    crossinline onCompleteSupplier: () -> Observable<ApiResult<T>> = { Observable.empty() }
) =
    flatMap<ApiResult<T>>(
        { onNextMapper(it) },
        { onErrorMapper(it) },
        { onCompleteSupplier() }
    )

inline fun <T> ApiResult<T>.getData(): T? = (this as? ApiSuccess)?.data

inline fun <T> ApiResult<T>.isSuccess(): Boolean = this is ApiSuccess
