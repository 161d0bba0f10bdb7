/*
 * Fetches a value of type T through the abstract apiMethod and publishes it as Result<T>, either
 * as a fresh request for each subscriber or through the shared receiver. A fetch only starts while
 * the app process is at least STARTED, and while a pincode is required it waits for the pincode
 * subject to report PASSED. In memory-cache mode the constructor launches a main-dispatcher job
 * that runs a fetch at start, again on each refreshRelay emission, and calls refreshData whenever
 * the interval stream emits true. requestParams is read at each fetch, so changes apply to the
 * next request.
 */
package co.syvelix.data.repository.base

import co.syvelix.data.model.service.ApiResult
import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.di.isPincodeRequired
import co.syvelix.util.mapApiResultToKotlinResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.standalone.get
import org.koin.standalone.inject

abstract class RemoteApiDataSourceManager<T>: BaseDataSourceManger<T>() {
    protected abstract fun apiMethod(requestParams: RemoteApiRequestParams): Observable<ApiResult<T>>

    override val cacheType = DataCacheType.MEMORY_CACHE

    protected val pincodeSubject: BehaviorSubject<PincodeStatus> by inject(KoinName.PIN_CODE.name)

    /**
     * distinctUntilChanged turns repeated PASSED values into a single event per change to PASSED.
     */
    private val pincodeSuccessEvents: Observable<Unit> = pincodeSubject
        .distinctUntilChanged()
        .filter { it == PincodeStatus.PASSED }
        .map { Unit }

    /**
     * A getter, so the stream is looked up from Koin on each access, and false values are dropped.
     */
    private val apiIntervalUpdateEvents: Observable<Unit>
        get() = get<Observable<Boolean>>(KoinName.INTERVAL_UPDATE.name)
            .filter { it }
            .map { Unit }

    var requestParams: RemoteApiRequestParams = RemoteApiRequestParams()

    init {
        GlobalScope.launch(Dispatchers.Main){
            subscribeDataRefreshEvent()
        }
    }

    private fun applyApiMethod(source: Observable<out Any>): Observable<Result<T>>{
        // Triggers that arrive while the app is below STARTED are dropped, not queued.
        return source.filter {
            ProcessLifecycleOwner
                .get()
                .lifecycle
                .currentState.isAtLeast(Lifecycle.State.STARTED)
        }
            .map { pincodeSubject.isPincodeRequired }
            .switchMap { needsPincode ->
                apiMethod(requestParams)
                    .map { mapApiResultToKotlinResult(it) }
                    .run {
                        // While a pincode is required, hold the request back until the pincode has been passed
                        if (needsPincode) {
                            // The API call is only subscribed to once the first PASSED event
                            // arrives.
                            delaySubscription(pincodeSuccessEvents)
                        } else {
                            return@switchMap this
                        }
                    }
            }
    }

    override val data: Observable<Result<T>> get() {
        return when (cacheType) {
            DataCacheType.TRANSIENT -> {
                // Each subscriber gets its own single fetch, with nothing cached.
                applyApiMethod(Observable.just(Unit))
            }
            DataCacheType.MEMORY_CACHE -> {
                receiver
            }
        }
    }

    private fun subscribeDataRefreshEvent(){
        if(cacheType == DataCacheType.TRANSIENT) return

        compositeSubscribe(
            applyApiMethod(refreshRelay.startWith(Unit)), receiver
        )

        compositeSubscribe(
            apiIntervalUpdateEvents
        ) {
            refreshData()
        }
    }

    class RemoteApiRequestParams(vararg paramPairs: Pair<String, Any>): HashMap<String, Any>(paramPairs.toMap()){
        /**
         * T is reified, so the cast is checked: a missing key or a value of another type throws.
         */
        inline fun <reified T>getValue(key: String): T = this[key] as T
        /**
         * Returns null when the key is missing or its value is not a T.
         */
        inline fun <reified T>getValueOrNull(key: String): T? = this[key] as? T
    }
}
