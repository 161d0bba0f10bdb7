package co.syvelix.lib.googlemapsclustering

import com.google.android.gms.maps.model.BitmapDescriptor

/**
 * Gives the marker icons; isSelection asks for the icon of the selected marker.
 */
interface IconGenerator<T : ClusterItem> {
    fun getClusterIcon(cluster: Cluster<T>, isSelection: Boolean): BitmapDescriptor
    fun getClusterItemIcon(clusterItem: T, isSelection: Boolean): BitmapDescriptor
}
