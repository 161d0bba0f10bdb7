package co.syvelix.lib.googlemapsclustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

/**
 * Puts the items on the map, grouping those that would fall within one grid cell (of
 * [CELL_SIZE_DP] at the current zoom) into one cluster marker. Clusters are recomputed when
 * items are set and whenever the camera stops ([onCameraIdle]). Marker clicks go to the
 * [Callbacks]; with selection enabled the clicked marker shows the selected icon. Call it on the
 * main thread.
 */
class ClusterManager<T : ClusterItem>(
    context: Context,
    private val googleMap: GoogleMap,
    private val iconGenerator: IconGenerator<T>
) {

    interface Callbacks<T : ClusterItem> {
        /** True when the click is handled (the map then does not move to the marker). */
        fun onClusterClick(cluster: Cluster<T>): Boolean

        fun onClusterItemClick(clusterItem: T): Boolean

        /** The marker that shows the item with this id, or null. */
        fun getMarkerById(branchId: Int, markers: Map<Cluster<T>, Marker>): Marker?
    }

    private val cellSizePx = CELL_SIZE_DP * context.resources.displayMetrics.density

    private var items: List<T> = emptyList()
    private var callbacks: Callbacks<T>? = null
    private var selectionEnabled = false

    private val markers = LinkedHashMap<Cluster<T>, Marker>()
    private var selectedMarker: Marker? = null

    /** The items of the selected marker, to select them again after reclustering. */
    private var selectedItems: List<T> = emptyList()

    init {
        googleMap.setOnMarkerClickListener { marker -> onMarkerClick(marker) }
    }

    fun enableSelection() {
        selectionEnabled = true
    }

    fun setCallbacks(callbacks: Callbacks<T>) {
        this.callbacks = callbacks
    }

    fun setItems(items: List<T>) {
        this.items = items
        cluster()
    }

    fun onCameraIdle() {
        cluster()
    }

    /**
     * Selects the marker that [Callbacks.getMarkerById] names for [branchId]; nothing happens if
     * there is none.
     */
    fun selectMarker(branchId: Int) {
        callbacks?.getMarkerById(branchId, markers)?.let { select(it) }
    }

    fun clearSelectedMarkers() {
        selectedMarker?.let { marker ->
            clusterOf(marker)?.let { marker.setIcon(icon(it, false)) }
            marker.zIndex = 0f
        }
        selectedMarker = null
        selectedItems = emptyList()
    }

    private fun onMarkerClick(marker: Marker): Boolean {
        val cluster = clusterOf(marker) ?: return false
        if (selectionEnabled) select(marker)
        val callbacks = callbacks ?: return false
        return if (cluster.items.size == 1) callbacks.onClusterItemClick(cluster.items[0])
        else callbacks.onClusterClick(cluster)
    }

    private fun select(marker: Marker) {
        if (marker == selectedMarker) return
        clearSelectedMarkers()
        val cluster = clusterOf(marker) ?: return
        marker.setIcon(icon(cluster, true))
        // Drawn above the other markers.
        marker.zIndex = 1f
        selectedMarker = marker
        selectedItems = cluster.items
    }

    private fun clusterOf(marker: Marker): Cluster<T>? = markers.entries.firstOrNull { it.value == marker }?.key

    private fun icon(cluster: Cluster<T>, selected: Boolean) =
        if (cluster.items.size == 1) iconGenerator.getClusterItemIcon(cluster.items[0], selected)
        else iconGenerator.getClusterIcon(cluster, selected)

    private fun cluster() {
        val worldSizePx = WORLD_TILE_PX * 2.0.pow(googleMap.cameraPosition.zoom.toDouble())
        val clusters = items
            .groupBy { item ->
                val (x, y) = worldPoint(item.getLatitude(), item.getLongitude(), worldSizePx)
                floor(x / cellSizePx).toLong() to floor(y / cellSizePx).toLong()
            }
            .values
            .map { cellItems ->
                Cluster(
                    cellItems.sumOf { it.getLatitude() } / cellItems.size,
                    cellItems.sumOf { it.getLongitude() } / cellItems.size,
                    cellItems
                )
            }

        val previouslySelected = selectedItems
        markers.values.forEach { it.remove() }
        markers.clear()
        selectedMarker = null
        selectedItems = emptyList()

        clusters.forEach { cluster ->
            val single = cluster.items.singleOrNull()
            val marker = googleMap.addMarker(
                MarkerOptions()
                    .position(LatLng(cluster.latitude, cluster.longitude))
                    .icon(icon(cluster, false))
                    .title(single?.getTitle())
                    .snippet(single?.getSnippet())
            ) ?: return@forEach
            markers[cluster] = marker
        }

        // The marker now holding the formerly selected items keeps the selection.
        previouslySelected.firstOrNull()?.let { item ->
            markers.entries.firstOrNull { (cluster, _) -> item in cluster.items }?.value?.let { select(it) }
        }
    }

    /** Web Mercator position in pixels of a world [worldSizePx] wide. */
    private fun worldPoint(latitude: Double, longitude: Double, worldSizePx: Double): Pair<Double, Double> {
        val x = (longitude + 180.0) / 360.0 * worldSizePx
        val sinLat = sin(latitude.coerceIn(-85.0, 85.0) * PI / 180.0)
        val y = (0.5 - ln((1 + sinLat) / (1 - sinLat)) / (4 * PI)) * worldSizePx
        return x to y
    }

    private companion object {
        const val CELL_SIZE_DP = 48f
        const val WORLD_TILE_PX = 256.0
    }
}
