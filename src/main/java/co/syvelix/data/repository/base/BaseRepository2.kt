/*
 * Keeps a string-keyed map of data source managers that subclasses fill in setupDataSources during
 * construction. refresh fans out to every registered manager. When the injected release stream
 * emits user_session_context, each manager's data is cleared and the map is emptied. The helper
 * object builds remote API managers from a lambda and registers them under the type name of their
 * data.
 */
package co.syvelix.data.repository.base

import co.syvelix.data.model.service.ApiResult
import co.syvelix.di.KoinName
import co.syvelix.util.DisposableContext
import co.syvelix.util.ZipLogger
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

abstract class BaseRepository2 : ZipLogger, KoinComponent, DisposableContext, IRepository {

    private val contextReleaseEvents by inject<Observable<String>>(KoinName.CONTEXT_RELEASE.name)
    override val disposables: CompositeDisposable = CompositeDisposable()
    override val disposableMap: MutableMap<String, Disposable> = mutableMapOf()
    /**
     * Keyed by a caller-supplied identifier or by the data type's simple class name; registering
     * again under the same key replaces the earlier manager.
     */
    val dataSourceManagers: MutableMap<String, DataSourceManager<*>> = mutableMapOf()

    init {

        val releaseUserSession = contextReleaseEvents
                .filter { event -> event == "user_session_context" }

        // Each manager clears its data before the map is emptied, so registrations made after a
        // session release start from an empty map.
        compositeSubscribe(releaseUserSession) {
            // clear registered data source managers when the user session is released
            dataSourceManagers.values.forEach { it.clearData() }
            dataSourceManagers.clear()
        }

        // Called inside the base constructor after the release subscription exists, so subclass
        // property initializers have not run yet.
        setupDataSources()
    }

    abstract fun setupDataSources()

    inline fun <reified T> registerDataSourceManager(dataSourceManager: DataSourceManager<T>) {
        // The key is T's erased class name: a manager for User is stored as "User", and one for
        // List<User> as "List".
        val key = T::class.java.simpleName
        dataSourceManagers[key] = dataSourceManager
    }

    fun <T> registerDataSourceManager(identifier: String, dataSourceManager: DataSourceManager<T>) {
        dataSourceManagers[identifier] = dataSourceManager
    }

    fun registerDataSourceManagers(vararg dataSourceMangerPairs: Pair<String, DataSourceManager<*>>) {
        dataSourceMangerPairs.forEach { (key, value) ->
            dataSourceManagers[key] = value
        }
    }

    fun unregisterDataSourceManager(identifier: String) {
        dataSourceManagers.remove(identifier)
    }

    fun <T>unregisterDataSourceManager(dataSourceManger: BaseDataSourceManger<T>) {
        // This key is the manager's own class name; the identity sweep below also drops the
        // instance under any other key, because removing from the values view deletes map entries.
        val key = dataSourceManger::class.java.simpleName
        dataSourceManagers.remove(key)
        dataSourceManagers.values.removeAll { it === dataSourceManger }
    }

    override fun refresh() {
        dataSourceManagers.values.forEach {
            it.refreshData()
        }
    }

    object RepositoryHelper {
        /**
         * The reified T supplies the registration key, and the noinline lambda is stored inside
         * the created manager.
         */
        inline fun <reified T> registerRemoteApiDataSourceManager(repository: BaseRepository2, noinline apiMethodDefinition: RemoteApiDataSourceManager.RemoteApiRequestParams.() -> Observable<ApiResult<T>>): RemoteApiDataSourceManager<T> {
            val dataManager = createRemoteApiDataSourceManager(apiMethodDefinition)
            repository.registerDataSourceManager(dataManager)
            return dataManager
        }

        fun <T> createRemoteApiDataSourceManager(apiMethodDefinition: RemoteApiDataSourceManager.RemoteApiRequestParams.() -> Observable<ApiResult<T>>): RemoteApiDataSourceManager<T> {
            return object : RemoteApiDataSourceManager<T>() {
                override fun apiMethod(requestParams: RemoteApiRequestParams): Observable<ApiResult<T>> {
                    // Runs the caller's lambda with the request params as its receiver.
                    return with(requestParams, apiMethodDefinition)
                }
            }
        }

        inline fun <reified T> registerTransientRemoteApiDataSourceManager(repository: BaseRepository2, noinline apiMethodDefinition: RemoteApiDataSourceManager.RemoteApiRequestParams.() -> Observable<ApiResult<T>>): RemoteApiDataSourceManager<T> {
            val dataManager = createTransientRemoteApiDataSourceManager(apiMethodDefinition)
            repository.registerDataSourceManager(dataManager)
            return dataManager
        }

        fun <T> createTransientRemoteApiDataSourceManager(apiMethodDefinition: RemoteApiDataSourceManager.RemoteApiRequestParams.() -> Observable<ApiResult<T>>): RemoteApiDataSourceManager<T> {
            return object : RemoteApiDataSourceManager<T>() {
                /**
                 * The only difference from the plain factory, which keeps the default cacheType.
                 */
                override val cacheType: DataCacheType = DataCacheType.TRANSIENT

                override fun apiMethod(requestParams: RemoteApiRequestParams): Observable<ApiResult<T>> {
                    return with(requestParams, apiMethodDefinition)
                }
            }
        }


    }
}
