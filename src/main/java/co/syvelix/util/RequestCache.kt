package co.syvelix.util

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Entries live in one map shared by every instance, keyed only by the owning object.
 */
class RequestCache<T : Any>(private val lazyInit: Boolean = false, val requestMethod: () -> Observable<T>) : ZipLogger {
    companion object {
        private val _cacheMap = ConcurrentHashMap<Any, Observable<*>>()
    }

    @Suppress("UNCHECKED_CAST")
    private val cacheMap get() = _cacheMap as ConcurrentHashMap<Any, Observable<T>>

    operator fun provideDelegate(thisRef: Any, prop: KProperty<*>) : ReadOnlyProperty<Any, Observable<T>> {
        // Eager mode starts the request now and logs its errors. A failed request removes its
        // entry, so the next read retries.
        if (!lazyInit) {
            // create cache and store it in cacheMap before we return the delegate and get it
            cacheMap[thisRef] = (requestMethod().doOnError { cacheMap.remove(thisRef) }
                    .cache())
                    .also { it.subscribeBy(onError = apiErrorLogger) }
        }
        return ReadOnlyProperty {_,_ ->
            cacheMap.getOrPut(thisRef) {
                requestMethod().doOnError { cacheMap.remove(thisRef) }
                    .cache()
            }
        }
    }
}
