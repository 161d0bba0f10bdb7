package co.syvelix.data.model.service

/**
 * Read-only [Map] that delegates every lookup to [delegateMap].
 */
class JsonPropertyMap<K, V>(
    delegateMap: Map<K, V>
) : Map<K, V> by delegateMap
