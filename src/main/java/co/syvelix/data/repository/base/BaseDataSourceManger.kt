package co.syvelix.data.repository.base

import co.syvelix.util.DisposableContext
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.koin.standalone.KoinComponent

/**
 * Base DataSource class
 *
 * This class gives access to manage caching mechanism for particular data-model [T] you want to cache
 */
abstract class BaseDataSourceManger<T> : DataSourceManager<T>, DisposableContext, KoinComponent {


    override val disposables: CompositeDisposable = CompositeDisposable()

    override val disposableMap: MutableMap<String, Disposable> = LinkedHashMap()

    val refreshRelay: PublishRelay<Unit> = PublishRelay.create()


    /**
     * Built lazily so the subclass's getCacheType runs on first use, not during base construction.
     * With TRANSIENT, late subscribers miss earlier results; with MEMORY_CACHE, they get the
     * latest one replayed.
     */
    protected val receiver: Relay<Result<T>> by lazy {
        when (cacheType) {
            DataCacheType.TRANSIENT -> PublishRelay.create<Result<T>>()
            DataCacheType.MEMORY_CACHE -> BehaviorRelay.create<Result<T>>()
        }
    }
    /**
     * Dispose all running subscriptions
     */
    override fun clearData() {
        // Once disposed, anything later added to disposables is disposed at once.
        disposables.dispose()
        disposableMap.forEach {
            it.value.dispose()
        }
    }

    /**
     * initiate refresh on the stored data
     */
    override fun refreshData() {
        // A refresh sent while nothing is subscribed is lost.
        refreshRelay.accept(Unit)
    }
}
