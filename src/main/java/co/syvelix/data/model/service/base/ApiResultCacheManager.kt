package co.syvelix.data.model.service.base

/**
 * A common interface for services that wish to cache their data independently by a
 * cache manager.
 *
 */
interface ApiResultCacheManager {

    /**
     * Asks the service to clear its cache of data.
     *
     */
    fun clearCache()

    /**
     * Asks the service to refresh its cache of data.
     *
     */
    fun refreshCache()
}
