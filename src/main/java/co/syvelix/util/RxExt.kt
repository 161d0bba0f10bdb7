package co.syvelix.util

import android.view.View
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.onboarding.OnboardingStage
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.detaches
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.toObservable
import io.reactivex.rxkotlin.zipWith
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit
import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import retrofit2.HttpException

// Retry the rx stream with an increasing delay.
private val retryTransformer: ObservableTransformer<Any, Any> = getRetryTransformer(2)

// Retry the rx stream with an increasing delay, only if the http error code is >= 500
private val httpErrorRetryTransformer: ObservableTransformer<Any, Any> =
    getRetryTransformer(3) { throwable ->
        return@getRetryTransformer throwable is HttpException && throwable.code() >= 500
    }

/**
 * Build a retry transformer whose delay is 3 seconds plus the number of the current retry
 * @param retryTimes, the maximum number of retries
 * @param shouldRetry, the predicate that determines whether the retry should happen or not
 * @return the retry transformer
 */
private fun getRetryTransformer(
    retryTimes: Int,
    shouldRetry: (Throwable) -> Boolean = { true }
): ObservableTransformer<Any, Any> =
    ObservableTransformer { observable ->
        observable
            .doOnNext {
                // An ApiError arriving as a value is rethrown so that retryWhen sees it as a
                // failure. Once retries run out, onErrorReturn wraps the error as an ApiError
                // value again, so subscribers get a value, not onError.
                when (it) {
                    is ApiError<*> -> throw it.throwable // trigger retryWhen onError
                }
            }
            .retryWhen { throwables: Observable<Throwable> ->
                throwables.zipWith(
                    (0..retryTimes).toObservable()
                ).flatMap { pair ->
                    val (throwable, attempt) = pair
                    // With retryTimes 2 the errors pair with attempts 0, 1 and 2. Attempts 0 and 1
                    // resubscribe after 3 and 4 seconds, and the third error goes on to
                    // onErrorReturn. A throwable that fails shouldRetry ends the stream at once.
                    if (shouldRetry(throwable) && attempt < retryTimes) {
                        Observable.timer(3 + attempt.toLong(), TimeUnit.SECONDS)
                    } else {
                        Observable.error(throwable)
                    }
                }
            }
            .onErrorReturn { throwable ->
                ApiError<Any>(throwable)
            }
    }

/**
 * @return the observable with retry logic.
 */
fun <T> Observable<T>.withRetries(): Observable<T> =
    this.compose(retryTransformer as ObservableTransformer<T, T>)

/**
 * @return the observable with http error retry logic.
 */
fun <T> Observable<T>.withHttpErrorRetries(): Observable<T> =
    this.compose(httpErrorRetryTransformer as ObservableTransformer<T, T>)

/**
 * A subscription delegate where you can manually assign/update new subscription. When a new subscription is set,
 * the old subscription will be disposed.
 */
fun manualDisposable(): ReadWriteProperty<Any, Disposable> {
    // Starting from an already-disposed instance lets the first assignment dispose something
    // harmless.
    return object : ObservableProperty<Disposable>(Disposables.disposed()),
        ZipLogger {
        override fun beforeChange(
            property: KProperty<*>,
            oldValue: Disposable,
            newValue: Disposable
        ): Boolean {
            // The previous subscription is disposed before the new one is stored, so only the
            // latest assigned subscription stays live. Returning true always accepts the new
            // value.
            oldValue.dispose()
            return true
        }
    }
}

/**
 * @return the sequence of T values
 */
fun <T> Observable<T>.observeOnMainThread(): Observable<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
}

fun <T> Single<T>.observeOnMainThread(): Single<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
}

/**
 * observeOn comes first so that onSuccess and everything downstream run on the main thread.
 */
fun <T> Single<T>.doOnSuccessOnMainThread(onSuccess: (T) -> Unit): Single<T> {
    return observeOn(AndroidSchedulers.mainThread()).doOnSuccess(onSuccess)
}

fun <T> Observable<T>.doOnNextOnMainThread(onNext: (T) -> Unit): Observable<T> {
    return observeOn(AndroidSchedulers.mainThread()).doOnNext(onNext)
}

/**
 * throttleFirst passes the first item of each window and drops the rest that arrive within it.
 */
fun <T> Observable<T>.throttle(
    duration: Long = 500,
    timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
    scheduler: Scheduler = AndroidSchedulers.mainThread()
): Observable<T> = throttleFirst(duration, timeUnit, scheduler)

/**
 * Clicks on the view, letting only the first click of each [duration] window through
 */
fun View.throttleClicks(
    duration: Long = 500,
    timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
    scheduler: Scheduler = AndroidSchedulers.mainThread()
): Observable<Unit> = clicks().throttle(duration, timeUnit, scheduler)

/**
 * Observe when the view is detached and dispose the subscription
 */
fun <T> Observable<T>.disposeOnDetach(view: View): ObservableSubscribeProxy<T> {
    // take(1) ends the scope at the first detach. ignoreElements turns it into the completion
    // signal that AutoDispose waits for.
    val scopeProvider = view.detaches().take(1L).ignoreElements()
    return this.`as`(AutoDispose.autoDisposable(scopeProvider))
}

/**
 * Moves the onboarding stage provider to next stage. If the current stage is ahead of the
 * provided [newStage], the provider's current stage remains as-is.
 */
fun BehaviorSubject<OnboardingStage>.nextStage(newStage: OnboardingStage) =
    value?.takeIf { it >= newStage } ?: onNext(newStage)

/**
 * Nullable alternative of [map]. Values for which the mapping function returns null are skipped.
 */
fun <T, R> Observable<T>.mapNullable(target: (value: T) -> R): Observable<R> {
    return Observable.defer<R> {
        var value: R? = null
        // target runs once per item, and its result is carried through value to the filter and map
        // steps.
        doOnNext { value = target(it) }.filter { value != null }.map { value!! }
    }
}

fun <T, R> Observable<T>.applyMap(block: (value: T) -> R): Observable<R> = map { block(it) }

fun <T : Any> just(value: T): Observable<T> = Observable.just(value)

// Convert [Subject] into [Observable] reference so that anyone listening to this Subject cannot
// trickle values into the stream.
fun <T> Subject<T>.asObservable(): Observable<T> = this

fun <T> BehaviorSubject<T>.hasNoValue(): Boolean = !this.hasValue()
