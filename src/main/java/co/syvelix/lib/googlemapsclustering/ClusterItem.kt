package co.syvelix.lib.googlemapsclustering

/**
 * Something placed on the map by a [ClusterManager].
 */
interface ClusterItem {
    fun getLatitude(): Double
    fun getLongitude(): Double
    fun getTitle(): String?
    fun getSnippet(): String?
}
