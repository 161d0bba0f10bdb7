/*
 * The contract for a source that exposes an observable of results and supports refresh and clear.
 */
package co.syvelix.data.repository.base

import io.reactivex.Observable

interface DataSourceManager<T> {

    val cacheType: DataCacheType
    val data: Observable<Result<T>>
    fun refreshData()
    fun clearData()

}
