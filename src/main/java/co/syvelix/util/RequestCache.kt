package co.syvelix.util

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Entries live in one map shared by every instance, keyed by the owning object and the
 * property's name.
 */
class RequestCache<T : Any>(private val lazyInit: Boolean = false, val requestMethod: () -> Observable<T>) : ZipLogger {
    companion object {
        private val _cacheMap = ConcurrentHashMap<Any, Observable<*>>()
    }

    @Suppress("UNCHECKED_CAST")
    private val cacheMap get() = _cacheMap as ConcurrentHashMap<Any, Observable<T>>

    operator fun provideDelegate(thisRef: Any, prop: KProperty<*>) : ReadOnlyProperty<Any, Observable<T>> {
        val key = thisRef to prop.name
        // Eager mode starts the request now and logs its errors. A failed request removes its
        // entry, so the next read retries.
        if (!lazyInit) {
            // create cache and store it in cacheMap before we return the delegate and get it
            cacheMap[key] = (requestMethod().doOnError { cacheMap.remove(key) }
                    .cache())
                    .also { it.subscribeBy(onError = apiErrorLogger) }
        }
        return ReadOnlyProperty {_,_ ->
            cacheMap.getOrPut(key) {
                requestMethod().doOnError { cacheMap.remove(key) }
                    .cache()
            }
        }
    }
}
