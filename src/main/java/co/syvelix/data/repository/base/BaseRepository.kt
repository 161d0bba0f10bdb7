/*
 * Keeps the latest API result for a repository subclass and reloads it on request, on interval
 * ticks, and after the pincode is passed. On construction, a coroutine on the main dispatcher
 * starts refreshRelay with one initial value. It passes each value through a foreground check and
 * a pincode gate into apiMethod and feeds the results to receiver, which broadcast exposes.
 * Interval ticks are fed back into refreshRelay. A "user_session_context" release disposes the
 * composite and every disposable in disposableMap.
 */
package co.syvelix.data.repository.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import co.syvelix.data.model.service.ApiResult
import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.di.isPincodeRequired
import co.syvelix.util.DisposableContext
import co.syvelix.util.ZipLogger
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.koin.standalone.inject

/**
 * Most repository requires update in interval or when the user session context is released
 */
@Deprecated("All new repository should inherit from BaseRepository2 since 1.3.0.0")
abstract class BaseRepository<T> : ZipLogger, KoinComponent, DisposableContext, IRepository {

    val refreshRelay = PublishRelay.create<Unit>()

    val receiver = BehaviorRelay.create<ApiResult<T>>()

    override val disposables = CompositeDisposable()

    override val disposableMap: MutableMap<String, Disposable> = LinkedHashMap()

    protected val pincodeSubject: BehaviorSubject<PincodeStatus> by inject(KoinName.PIN_CODE.name)

    /**
     * distinctUntilChanged makes repeated PASSED values emit only once, so each emission marks a
     * new change to PASSED.
     */
    internal val pincodeSuccessEvents: Observable<Unit> = pincodeSubject.distinctUntilChanged()
        .filter { it == PincodeStatus.PASSED }
        .map { }

    internal val contextReleaseEvents: Observable<String> by inject(KoinName.CONTEXT_RELEASE.name)

    init {
        GlobalScope.launch(Dispatchers.Main) {
            //compose refresh signal from user interaction and interval updates
            val ob =
                refreshRelay.startWith(Unit)
                    .filter { ProcessLifecycleOwner.get().lifecycle.currentState >= Lifecycle.State.STARTED }
                    .map { pincodeSubject.isPincodeRequired }
                    .switchMap { required ->
                        if (required) {
                            // The call waits for the next change to PASSED. switchMap drops a
                            // waiting or running call when a newer refresh arrives.
                            apiMethod().delaySubscription(pincodeSuccessEvents)
                        } else {
                            apiMethod()
                        }
                    }

            compositeSubscribe(ob, receiver)

            //refresh signal from interval update
            compositeSubscribe(
                getRepositoryIntervalUpdateEvents(),
                refreshRelay
            )

            //context release signal for the user session
            val contextRelease = contextReleaseEvents.filter { key->
                key == "user_session_context"
            }

            // A disposed CompositeDisposable also disposes anything added to it later.
            compositeSubscribe(contextRelease) {
                disposables.dispose()
                disposableMap.forEach {
                    it.value.dispose()
                }
            }

        }
    }

    internal fun getRepositoryIntervalUpdateEvents(): Observable<Unit> {
        // A false value is dropped, so only true values trigger a refresh.
        return get<Observable<Boolean>>(name = KoinName.INTERVAL_UPDATE.name)
            .filter { it == true }
            .map {}
    }

    /**
     * This is re-subscribed on each refresh that passes the foreground check.
     */
    abstract fun apiMethod(): Observable<ApiResult<T>>

    override fun refresh() {
        // A refresh that arrives while the process is below STARTED is dropped, not queued.
        refreshRelay.accept(Unit)
    }

    /**
     * receiver is a BehaviorRelay, so each new subscriber gets the latest result at once.
     */
    val broadcast: Observable<ApiResult<T>>
        get() = receiver

}
