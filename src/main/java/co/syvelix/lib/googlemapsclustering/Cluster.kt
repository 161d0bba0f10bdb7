package co.syvelix.lib.googlemapsclustering

/**
 * The items shown by one marker, placed at their mean position. A single item is a cluster of
 * one.
 */
class Cluster<T : ClusterItem>(
    val latitude: Double,
    val longitude: Double,
    val items: List<T>
)
