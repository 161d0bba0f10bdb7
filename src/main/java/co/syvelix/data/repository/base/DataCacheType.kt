/*
 * Names how a data source manager caches its data: transiently or in memory.
 */
package co.syvelix.data.repository.base

enum class DataCacheType {
    TRANSIENT,
    MEMORY_CACHE
}
