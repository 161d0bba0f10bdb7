/*
 * Wraps the Google map fragment in RxJava streams. Each map callback (camera idle, camera move
 * start, map click, my-location click) is installed through googleMap and pushed into a relay that
 * other screens observe. googleMap fetches the map anew for each subscription and holds it back
 * until the view has reported a layout size. A ClusterManager is built once category icons arrive
 * and is shared through clusterManagerSubject, which marker selection, branch markers and
 * camera-idle handling all read. Every view-scoped subscription goes into viewDisposables, which
 * onDestroyView clears.
 */
package co.syvelix.view.map

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf

import co.syvelix.R
import co.syvelix.data.model.service.Merchant
import co.syvelix.data.model.service.Merchant.Branch
import co.syvelix.data.model.service.branch
import co.syvelix.data.model.service.merchant
import co.syvelix.lib.googlemapsclustering.Cluster
import co.syvelix.lib.googlemapsclustering.ClusterManager
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.logEvent
import co.syvelix.util.systemWindowInsets
import co.syvelix.view.map.cluster.BranchClusterItem
import co.syvelix.view.map.cluster.ZipIconGenerator

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.VisibleRegion
import com.jakewharton.rxbinding3.view.layoutChangeEvents
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.zipWith
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.dimen
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

private const val GOOGLE_MAP_OPTIONS_KEY = "MapOptions"
private const val CAMERA_UPDATE_MS = 300

class ZipMapFragment : SupportMapFragment(), RetrofitLifecycleOwner {

    companion object {
        /**
         * Used both as the lowest allowed zoom and as the starting zoom of the camera.
         */
        private const val MIN_ZOOM = 3.5f
        private const val CAMERA_ANIMATION_DURATION = 300
        private const val TILT_MIN = 0f
        private const val BEARING_NORTH = 0f

        fun newInstance(): ZipMapFragment = ZipMapFragment().apply {
            arguments = bundleOf(
                "MapOptions" to getMapOptions()
            )
        }

        private fun getMapOptions(): GoogleMapOptions = GoogleMapOptions().apply {
            zoomControlsEnabled(false)
            mapToolbarEnabled(false)
            rotateGesturesEnabled(false)
            minZoomPreference(MIN_ZOOM)
            latLngBoundsForCameraTarget(defaultLatLngBounds)
            camera(CameraPosition.fromLatLngZoom(defaultLatLng, MIN_ZOOM))
        }
    }

    override val disposableMap = mutableMapOf<String, Disposable>()

    private val mapViewModel: MapViewModel by sharedViewModel()

    /**
     * Cleared rather than disposed in onDestroyView, so the same container keeps working for the
     * next view.
     */
    private var viewDisposables = CompositeDisposable()

    /**
     * Holds the latest addBranchMarkers subscription, so the next call can remove and dispose it
     * before subscribing again.
     */
    private var branchMarkersDisposable: Disposable? = null

    private val mapViewLayoutRelay = BehaviorRelay.create<Pair<Int, Int>>()
    private val mapViewLayoutEvents = mapViewLayoutRelay as Observable<Pair<Int, Int>>

    private val mapCameraIdleRelay = PublishRelay.create<Unit>()
    val mapCameraIdleEvents = mapCameraIdleRelay as Observable<Unit>

    private val mapMoveUserGestureRelay = PublishRelay.create<Int>()
    /**
     * Each access builds a new filtered stream. Only moves started by the user's gesture pass, and
     * moves with any other reason are dropped.
     */
    val mapMoveUserGestureEvents: Observable<Int>
        get() = mapMoveUserGestureRelay.filter { it == REASON_GESTURE }

    private val mapClickRelay = PublishRelay.create<LatLng>()
    val mapClickEvents = mapClickRelay as Observable<LatLng>

    private val mapItemClickSubject = PublishSubject.create<Pair<Merchant, Branch>>()
    val mapItemClickEvents = mapItemClickSubject as Observable<Pair<Merchant, Branch>>

    /**
     * Any emission clears the cluster manager's selected markers once a manager exists.
     */
    val clearSelectedMarkerSubject = PublishSubject.create<Unit>()

    private val mapClusterClickSubject = PublishSubject.create<List<Pair<Merchant, Branch>>>()
    val mapClusterClickEvents = mapClusterClickSubject as Observable<List<Pair<Merchant, Branch>>>

    private val myLocationButtonClickRelay = PublishRelay.create<Unit>()
    val myLocationButtonClickEvents = myLocationButtonClickRelay as Observable<Unit>

    /**
     * A BehaviorSubject, so late subscribers such as addBranchMarkers receive the current manager
     * at once. It stays empty until category icons and the map are both ready.
     */
    internal val clusterManagerSubject = BehaviorSubject.create<ClusterManager<BranchClusterItem>>()

    private val clusterCallbacks = object : ClusterManager.Callbacks<BranchClusterItem> {
        override fun onClusterClick(cluster: Cluster<BranchClusterItem>): Boolean {
            // Centres the camera on the cluster without changing zoom, resets history, and hands
            // the cluster's branch pairs to subscribers as one list.
            updateCamera(LatLng(cluster.latitude, cluster.longitude))
            mapViewModel.resetHistorySubject.onNext(Unit)
            mapClusterClickSubject.onNext(cluster.items.map { it.merchantBranch })
            act.logEvent(
                action = "click_cluster_pin",
                label = "branch_ids",
                value = cluster.items.map { it.branch.branchId }
            )
            return true // don't zoom in on cluster click
        }

        override fun onClusterItemClick(clusterItem: BranchClusterItem): Boolean {
            mapViewModel.resetHistorySubject.onNext(Unit)
            mapItemClickSubject.onNext(clusterItem.merchantBranch)
            act.logEvent(
                action = "click_pin",
                label = clusterItem.merchant.name,
                value = clusterItem.branch.branchId
            )
            return true
        }

        // Returns the marker of the first cluster holding the given branch id, or null if no
        // cluster does.
        override fun getMarkerById(branchId: Int, markers: Map<Cluster<BranchClusterItem>, Marker>) =
            markers.entries.firstOrNull {
                it.key.items.any { it.branch.branchId == branchId }
            }?.value
    }

    /**
     * The delay selector holds the map until mapViewLayoutRelay emits. Because that is a
     * BehaviorRelay, the map passes straight through once any layout size has been seen.
     */
    val googleMap: Observable<GoogleMap>
        get() = Observable.create<GoogleMap> {
            try {
                getMapAsync { googleMap ->
                    it.onNext(googleMap)
                    it.onComplete()
                }
            } catch (e: Exception) {
                it.onError(e)
            }
        }.delay { mapViewLayoutEvents }

    val visibleRegion: Observable<VisibleRegion>
        get() = googleMap.map { it.projection.visibleRegion }

    /**
     * Throws if the fragment is detached or if its host is not a MapActivity.
     */
    val act: MapActivity
        get() = requireActivity() as MapActivity

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        googleMap.subscribe {
            it.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.google_map_style))
        }.let { viewDisposables += it }

        // Reapplies map padding whenever the top window inset changes. The top value clears the
        // inset area, and the bottom stays at the mapStoreMerchantDetailCollapsedHeight dimension.
        Observables.combineLatest(view.systemWindowInsets().map { it.systemWindowInsetTop }, googleMap) { topPadding, googleMap ->
            googleMap.setPadding(0, topPadding, 0, requireActivity().dimen(R.dimen.mapStoreMerchantDetailCollapsedHeight))
        }.subscribe().let { viewDisposables += it }

        // zipWith pairs the first icon set with the one map that googleMap emits before
        // completing, so only one ClusterManager is built per view and later icon emissions go
        // unused. observeOn brings the work back to the main thread after delay has moved it onto
        // the computation scheduler.
        mapViewModel.categoryIconsSubject
                .delay(1_000, TimeUnit.MILLISECONDS)
            .zipWith(googleMap)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (categoryIcons, googleMap) ->
                val clusterManager = ClusterManager<BranchClusterItem>(
                        requireContext(),
                        googleMap,
                        ZipIconGenerator(requireContext(), categoryIcons))
                clusterManager.apply {
                    enableSelection()
                    setCallbacks(clusterCallbacks)
                    clusterManagerSubject.onNext(this)
                }
            }.let { viewDisposables += it }

        // Feeds view sizes into the relay that releases googleMap; a layout from left 0 to right
        // 1080 and top 0 to bottom 1920 becomes 1080 to 1920.
        view.layoutChangeEvents()
            .map { it.right - it.left to it.bottom - it.top }
            .subscribe(mapViewLayoutRelay)
            .let { viewDisposables += it }

        googleMap.switchMap { googleMap ->
            Observable.create<Unit> {
                // The fragment owns the map's idle listener, so it must forward idle events to the
                // cluster manager itself. Before a manager exists, idle events only reach the
                // relay.
                googleMap.setOnCameraIdleListener {
                    clusterManagerSubject.value?.onCameraIdle()
                    it.onNext(Unit)
                }
            }
        }.subscribe(mapCameraIdleRelay)
            .let { viewDisposables += it }

        googleMap.switchMap { googleMap ->
            Observable.create<Int> { emitter ->
                googleMap.setOnCameraMoveStartedListener { reason ->
                    emitter.onNext(reason)
                }
            }
        }.subscribe(mapMoveUserGestureRelay)
            .let { viewDisposables += it }

        googleMap.switchMap { googleMap ->
            Observable.create<Unit> {
                googleMap.setOnMyLocationButtonClickListener {
                    it.onNext(Unit)
                    false // lets the map keep its default my-location behaviour
                }
            }
        }.subscribe(myLocationButtonClickRelay)
            .let { viewDisposables += it }

        // List card clicks are logged and select the matching marker. They then go into the same
        // stream as pin clicks, so subscribers handle both the same way.
        mapViewModel.mapCardClickRelay
            .doOnNext {
                requireContext().logEvent(
                    page = "map_view",
                    action = "click_list",
                    label = it.merchant.name,
                    value = it.branch.branchId
                )
                clusterManagerSubject.value?.selectMarker(it.branch.branchId)
            }
            .subscribe(mapItemClickSubject::onNext)
            .let { viewDisposables += it }

        clearSelectedMarkerSubject.subscribe {
            clusterManagerSubject.value?.clearSelectedMarkers()
        }.let { viewDisposables += it }

        googleMap.switchMap { googleMap ->
            Observable.create<LatLng> {
                googleMap.setOnMapClickListener { latLng ->
                    it.onNext(latLng)
                }
            }
        }.subscribe(mapClickRelay)
            .let { viewDisposables += it }
    }

    override fun onDestroyView() {
        // Clears the view-scoped subscriptions, including the map listener streams, before the
        // base class tears down the view.
        viewDisposables.clear()
        super.onDestroyView()
    }

    fun addBranchMarkers(merchantBranches: List<Pair<Merchant, Branch>>) {
        // The subject never completes, so this subscription lasts until the next call or
        // onDestroyView. Items are set as soon as a manager exists, at once if one already does.
        branchMarkersDisposable?.let { viewDisposables.remove(it) }
        // Each pair is wrapped as a BranchClusterItem for the clustering library.
        clusterManagerSubject.subscribe { clusterManager ->
            clusterManager.setItems(merchantBranches.map { BranchClusterItem(it) })
        }.let {
            branchMarkersDisposable = it
            viewDisposables += it
        }
    }

    /**
     * Pans to the point while keeping the current zoom, over CAMERA_ANIMATION_DURATION
     * milliseconds.
     */
    fun updateCamera(latLng: LatLng) {
        googleMap.subscribe {
            it.animateCamera(CameraUpdateFactory.newLatLng(latLng), CAMERA_ANIMATION_DURATION, null)
        }.let { viewDisposables += it }
    }

    /**
     * Keeps the current target and zoom but animates tilt back to 0 and bearing to north.
     */
    fun resetCamera() {
        googleMap.subscribe {
            it.animateCamera(
                    CameraUpdateFactory.newCameraPosition(CameraPosition.builder()
                            .target(it.cameraPosition.target)
                            .zoom(it.cameraPosition.zoom)
                            .tilt(TILT_MIN)
                            .bearing(BEARING_NORTH)
                            .build()),
                    CAMERA_ANIMATION_DURATION,
                    null)
        }.let { viewDisposables += it }
    }
}
