/*
 * Runs a map screen that shows nearby merchant branches as markers, with a list bottom sheet, a
 * merchant-detail bottom sheet and a category drawer. Queries start from three triggers: the first
 * camera move after location permission, a category change, and a click on the search-area button.
 * Each trigger runs merchantVisibleRegionQuery for the map's visible region, and
 * merchantResponseSubscriber caches the result in MapViewModel, fills the list and adds markers.
 * Which sheet is shown, and how far open it is, lives in stateHistory: setCurrentState pushes a
 * UIState and drives both sheets from the previous and new entries, and resetStateHistory and
 * backPreviousState return everything to the collapsed store list.
 */
package co.syvelix.view.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.CategoryIcon
import co.syvelix.data.model.service.Merchant
import co.syvelix.data.model.service.StoresGeoResponse
import co.syvelix.data.model.service.contentful.explore.MapDeeplinkOptions
import co.syvelix.data.model.service.contentful.explore.MapTile
import co.syvelix.data.model.service.data
import co.syvelix.data.model.service.latLng
import co.syvelix.data.model.service.merchant
import co.syvelix.data.model.service.tryOrError
import co.syvelix.data.service.StoresApi
import co.syvelix.util.AnkoMaterialAlertDialogBuilder
import co.syvelix.util.isXiaomiDevice
import co.syvelix.util.launchAppSetting
import co.syvelix.util.logEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.setBrazeUserAttribute
import co.syvelix.util.throttle
import co.syvelix.view.base.AbstractSecureActivity
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.UIComponentStateManager
import co.syvelix.view.common.widgets.BottomSheetLayout
import co.syvelix.view.common.widgets.CollapsedState
import co.syvelix.view.map.BottomSheetState.CLUSTER_ITEM
import co.syvelix.view.map.BottomSheetState.MERCHANT_DETAIL
import co.syvelix.view.map.BottomSheetState.STORES_NEAR_ME
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.jakewharton.rxbinding3.drawerlayout.drawerOpen
import com.jakewharton.rxbinding3.recyclerview.scrollEvents
import com.jakewharton.rxbinding3.view.clicks
import com.wang.avi.Indicator
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.rxkotlin.zipWith
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.find
import org.jetbrains.anko.setContentView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * Implements MapUi by forwarding every view property and createView to mapUi, and
 * UIComponentStateManager through stateHistory. Location permission uses PermissionsDispatcher, so
 * the annotated methods below are called through its permission-checked wrapper and result
 * routing.
 */
@RuntimePermissions
class MapActivity : AbstractSecureActivity(), MapUi, UIComponentStateManager<UIState> {
    /**
     * Builds the view tree in createView. The view properties at the bottom of the class read from
     * it, so they can only be used after setContentView in onCreate.
     */
    private val mapUi = MapUiImpl()
    override val trackingPageName = "map"

    /**
     * Set once the rationale dialog has been shown. onLocationPermissionNeverAskAgain skips its
     * settings dialog when this is true, so two permission dialogs are not shown in a row.
     */
    private var isAfterRationaleDialogShown = false
    /**
     * Assigned in onCreate before any subscription or query reads it.
     */
    private lateinit var mapFragment: ZipMapFragment
    /**
     * Gates the one-off scroll event. The scroll subscriber in onCreate logs once and resets this
     * to false, and it stays false until something sets it again.
     */
    internal var shouldTrackScrollEvent = false

    /**
     * Both are resolved by Koin on first access, not at construction.
     */
    internal val storesApi: StoresApi by inject()
    internal val mapViewModel: MapViewModel by viewModel()

    /**
     * The newest entry is read as the current state through currentState(), and the one before it
     * through previousState().
     */
    override val stateHistory = LinkedList<UIState>()

    /**
     * Also sets how many times resetStateHistory pushes the base state.
     */
    override val maxHistoryStateSize = 3

    /**
     * Throws if read before initAdapter sets the adapter, or after onDestroy clears it.
     */
    internal val mapItemAdapter
        get() = mapItemRv.adapter as MapItemAdapter

    private val mapCategoryDrawerAdapter
        get() = mapCategoryDrawerRv.adapter as MapCategoryDrawerAdapter

    /**
     * Turns each merchant into one pair per branch. For example, merchant A with branches b1 and
     * b2 plus merchant B with b3 gives [(A,b1), (A,b2), (B,b3)]. A merchant with no branches adds
     * nothing.
     */
    internal val merchantBranchTransformer =
        ObservableTransformer<ApiResult<StoresGeoResponse>, ApiResult<List<Pair<Merchant, Merchant.Branch>>>> { upstream ->
            // Flattens every merchant into one pair per branch
            upstream.map { result ->
                result.tryOrError { response ->
                    response.merchants.flatMap { merchant -> merchant.branches.map { branch -> merchant to branch } }
                }
            }
        }

    /**
     * Reads the current sheet state before pushing the new one. A card opened from a cluster list
     * opens HALF_WAY, and a card opened from the store list or the map opens COLLAPSED.
     */
    private val showMerchantCardSubscriber: (Pair<Merchant, Merchant.Branch>) -> Unit = { pair ->
        val merchant = pair.first
        val branch = pair.second
        MapActivityShowMerchantCardSubscriber1(this)(pair)

        val currentBottomSheetState = getCurrentBottomSheetState(stateHistory)
        val collapsedState =
            if (currentBottomSheetState == CLUSTER_ITEM) {
                CollapsedState.HALF_WAY
            } else {
                CollapsedState.COLLAPSED
            }
        setCurrentState(MERCHANT_DETAIL.with(collapsedState))
    }

    /**
     * Shows only the tapped cluster's branches in the list and pushes CLUSTER_ITEM at HALF_WAY.
     * setCurrentState then hides the category filter row for that state.
     */
    private val showClusterSubscriber: (List<Pair<Merchant, Merchant.Branch>>) -> Unit = {
        updateMapCardRV(it)
        mapBottomSheetTitleCl.setMapBottomSheetTitle(
                it.isNotEmpty(),
                isCluster = true,
                selectedCategory = mapViewModel.selectedCategory
        )
        setCurrentState(
            CLUSTER_ITEM.with(
                CollapsedState.HALF_WAY
            )
        )
    }


    /**
     * Only called from setCurrentState, after it has checked that the history holds at least two
     * entries.
     */
    private fun getPreviousBottomSheetState(stateHistory: LinkedList<UIState>): BottomSheetState {
        return stateHistory.previousState().bottomSheetState
    }

    private fun getCurrentBottomSheetState(stateHistory: LinkedList<UIState>): BottomSheetState {
        return stateHistory.currentState().bottomSheetState
    }

    private fun getCurrentCollapsedState(stateHistory: LinkedList<UIState>): CollapsedState {
        return stateHistory.currentState().collapsedState
    }

    /**
     * True only while the newest history entry is a cluster list.
     */
    override val isClusterShown: Boolean
        get() = stateHistory.currentState().bottomSheetState == CLUSTER_ITEM

    /**
     * A getter, so each access builds a new chain over mapFragment.visibleRegion. The loader
     * starts on subscribe. switchMap drops a pending query when a newer region arrives, so only
     * the latest region's result is delivered. doAfterNext updates the list sheet only after the
     * subscriber has handled the result.
     */
    private val merchantVisibleRegionQuery: Observable<ApiResult<List<Pair<Merchant, Merchant.Branch>>>>
        get() = mapFragment.visibleRegion
            .doOnSubscribe {
                toggleSearchBtnLoader(true)
            }
            .doOnNext {
                // The logged position combines the far-left and near-right corners component by
                // component and converts the sum back through unit and asLatLng. It is only used
                // for the analytics action.
                val farLeft = it.farLeft.asD3
                val nearRight = it.nearRight.asD3
                val currentLatLng = D3(
                    farLeft.x + nearRight.x,
                    farLeft.y + nearRight.y,
                    farLeft.z + nearRight.z
                ).unit.asLatLng
                // Produces a string such as "lat:-33.8,lon:151.2".
                val latLngString =
                    "lat:" + currentLatLng.latitude + "," + "lon:" + currentLatLng.longitude
                logEvent(
                    section = "search_this_area",
                    action = latLngString
                )
            }
            .switchMap {
                // Runs the merchant query for the emitted region. Because of switchMap, an older
                // region's query is disposed when a new region is emitted.
                VisibleRegionMerchantQuery(this).apply(it)
            }
            .doAfterNext {
                // On an error the cache is emptied, so a later backPreviousState restores an empty
                // list. The sheet shows the empty state with the error title.
                if (it is ApiError) {
                    mapViewModel.merchantsCacheData = listOf()
                    showStoresList(false, it is ApiError)
                } else {
                    // A null or empty result shows the empty state, and any data shows the list.
                    showStoresList(!it.data.isNullOrEmpty())
                }
                // Clearing the deeplink options after the first result means only that first
                // result uses their list position. Later queries use the default positions in
                // showStoresList.
                mapViewModel.mapDeeplinkOptions = null
            }

    /**
     * The cached list is what backPreviousState restores after a merchant or cluster view closes.
     */
    private val merchantResponseSubscriber: (List<Pair<Merchant, Merchant.Branch>>) -> Unit = {
        updateMapCardRV(it)
        mapViewModel.merchantsCacheData = it
        mapFragment.addBranchMarkers(it)
    }

    /**
     * Leaves the empty state as it is, so a no-results message stays open, and collapses any other
     * sheet in its current kind. The search button is revealed 280 ms later with its loader
     * stopped, but only if the button is hidden.
     */
    private fun collapseBottomSheet() {
        if (stateHistory.isNotEmpty() && stateHistory.currentState() != STORES_NEAR_ME.with(CollapsedState.EMPTY_STATE)) {
            setCurrentState(getCurrentBottomSheetState(stateHistory).with(CollapsedState.COLLAPSED))
        }
        if (!searchAreaBtn.isVisible) {
            launch {
                delay(280)
                toggleSearchBtnLoader(false)
                searchAreaBtn.show()
            }
        }
    }

    /**
     * Order matters here. The content view must exist before any view property is read,
     * mapFragment must be set before the subscriptions use it, and the adapters must be set before
     * subscribers read mapItemAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(this)
        // The loader stays on until collapseBottomSheet turns it off.
        toggleSearchBtnLoader(true)


        // Deeplink options shape the first camera position and list position, and are cleared
        // after the first query result.
        intent.extras?.getParcelable<MapDeeplinkOptions>("MAP_TILE_BUNDLE_KEY")?.let {
            mapViewModel.mapDeeplinkOptions = it
        }

        // On these devices, adds a view across the top of the content root, as tall as
        // globalTopWindowInset and tinted with black_35a.
        if (isXiaomiDevice()) {
            with(AnkoContext.createDelegate(find<ViewGroup>(android.R.id.content))) {
                customView<View> {
                    id = View.generateViewId()
                    backgroundColorResource = R.color.black_35a
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, globalTopWindowInset)
                    id = R.id.mapStatusBarInsetView
                }
            }
        }

        // Reuses the fragment the fragment manager restored after recreation, and adds a new one
        // only when none exists, so the container never holds two maps.
        mapFragment = (supportFragmentManager.findFragmentById(R.id.mapContainer) as? ZipMapFragment)
                ?: ZipMapFragment.newInstance().also {
                    supportFragmentManager
                            .beginTransaction()
                            .add(R.id.mapContainer, it)
                            .commit()
                }

        // Calls moveMapCameraToLastKnownLocation when permission is granted. Otherwise it runs the
        // rationale, denied or never-ask callbacks below.
        moveMapCameraToLastKnownLocationWithPermissionCheck()

        // Must run before the subscriptions below, because several of them read the adapters.
        initAdapter()

        // Query merchants on category change or search-area click
        val categoryFilterTrigger = Observable.merge(
            mapViewModel.queryCategoryEvents,
            searchAreaBtn.clicks().throttle()
        ).doOnNext {
            // Collapses the sheet and resets the camera before the new query reads the visible
            // region.
            collapseBottomSheet()
            mapFragment.resetCamera()
        }.switchMap {
            // Each trigger subscribes to a fresh query chain, and switchMap cancels the query from
            // the previous trigger.
            merchantVisibleRegionQuery
        }

        categoryFilterTrigger.apiSubscribe(
            onNext = merchantResponseSubscriber
        )

        // Collapse bottom sheet on map gestures or my-location button clicks
        lifecycleSubscribe(
            Observable.merge(
                mapFragment.mapMoveUserGestureEvents,
                mapFragment.myLocationButtonClickEvents
            )
        ) {
            // Any map drag or my-location tap moves the sheet out of the way.
            collapseBottomSheet()
        }

        // Watch stream of category icon changes
        lifecycleSubscribe(
            mapViewModel.categoryIconsSubject.doOnNext { categoryIconList ->
                categoryIcons = categoryIconList
                // Starts an SVG fetch for each icon. The adapters receive the list one second
                // later.
                categoryIconList.forEach { with(mapViewModel) { it.fetchSVG() } }
            }.delay(1, TimeUnit.SECONDS)
        ) {
            // The list row shows the first three categories plus a "more" entry, so icons
            // [A,B,C,D,E] give [A,B,C,more], while the drawer gets all five. The "more" entry
            // carries the label as its name, which is what the click handler below matches.
            mapItemAdapter.categoryFilterData = (it.take(3).plus(CategoryIcon(getString(R.string.category_filter_more), getString(R.string.category_filter_more), "")))
            mapCategoryDrawerAdapter.categoryFilterData = (it)
        }

        lifecycleSubscribe(
            Observable.merge(
                merchantDetailCloseButton.clicks(),
                clusterStoreListCloseButton.clicks(),
                mapFragment.mapClickEvents
            )
        ) {
            // Closing the detail card or the cluster list, or tapping bare map, all return to the
            // store list.
            backPreviousState()
        }

        lifecycleSubscribe(
                mapFragment.mapItemClickEvents.doOnNext {
                    // Centres the camera on the tapped branch before the card is shown.
                    mapFragment.updateCamera(it.latLng)

                    // Logs the merchant only when a category filter is active.
                    if (mapViewModel.selectedCategory != null) {
                        logEvent(page = "map_view_filtered",
                                section = "category_results_merchant",
                                action = it.merchant.name)
                    }
                },
                showMerchantCardSubscriber
        )

        lifecycleSubscribe(mapFragment.mapClusterClickEvents, showClusterSubscriber)

        // Returns both sheets to the collapsed store list whenever the view model emits this
        // event.
        lifecycleSubscribe(mapViewModel.resetHistoryEvents) {
            resetStateHistory()
        }

        lifecycleSubscribe(mapViewModel.mapCategoryFilterClickRelay) {
            // Matching is by name, so any entry whose name equals the "more" label opens the
            // drawer instead of filtering.
            if (it.name == getString(R.string.category_filter_more)) {
                drawerContainer.openDrawer(GravityCompat.END)
            } else {
                drawerContainer.closeDrawer(GravityCompat.END)
                mapViewModel.selectCategory(it)
            }
        }

        // Removing the filter is handled by the view model.
        lifecycleSubscribe(clearCategoryFilterTV.trackedClicks()) {
            mapViewModel.clearSelectedCategory()
        }

        // The view is read once and shared by both subscriptions below.
        val bottomSheetListContainer = mapBottomSheetListContainer
        // The category row is hidden in the empty state and while a filter is active. Cards are
        // enlarged in every state except COLLAPSED.
        lifecycleSubscribe(bottomSheetListContainer.collapsedStateObservable.distinctUntilChanged()) { collapsedState ->
            mapItemAdapter.categoryFilterVisibility = (
                collapsedState != CollapsedState.EMPTY_STATE
                        && mapViewModel.selectedCategory == null
            )
            mapItemAdapter.setIsEnlarged(
                collapsedState != CollapsedState.COLLAPSED
            )
            bottomSheetListContainer.useExpandedStateBackground = collapsedState != CollapsedState.COLLAPSED
        }

        lifecycleSubscribe(
            bottomSheetListContainer.progressChangeEvent
                .map {
                    // The sheet progress is mapped to 1 at the half-way progress and 0 at the
                    // collapsed progress. For example, a sheet width of 1080 and a value of 0.5 give
                    // the drawer a left margin of -540.
                    interpolate(
                        initialValue = 1F,
                        targetValue = 0F,
                        initialPoint = bottomSheetListContainer.halfwayProgress,
                        targetPoint = bottomSheetListContainer.bottomProgress,
                        offset = it
                    )
                }
                .distinctUntilChanged()
        ) {
            // The drawer can only be opened when the value is exactly 1, meaning the sheet is at
            // its half-way position. At any other position it is locked closed.
            drawerContainer.setDrawerLockMode(
                if (it == 1F)
                    DrawerLayout.LOCK_MODE_UNLOCKED
                else
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END
            )
            // Child 1 is treated as the drawer view. Its left margin moves with the value so the
            // drawer follows the sheet.
            drawerContainer.drawerElevation = 0F
            (drawerContainer.getChildAt(1).layoutParams as DrawerLayout.LayoutParams).leftMargin =
                -(it * bottomSheetListContainer.width).toInt()
        }

        val storeDetailBottomSheetContainer = storeDetailBottomSheetContainer
        // The expanded background is used in every state except COLLAPSED.
        lifecycleSubscribe(storeDetailBottomSheetContainer.collapsedStateObservable.distinctUntilChanged()) {
            storeDetailBottomSheetContainer.useExpandedStateBackground = it != CollapsedState.COLLAPSED
        }

        lifecycleSubscribe(
            storeDetailBottomSheetContainer.progressChangeEvent
                .map {
                    // Same mapping as the list sheet, but driven by the detail sheet's own
                    // half-way and bottom positions.
                    interpolate(
                        initialValue = 1F,
                        targetValue = 0F,
                        initialPoint = storeDetailBottomSheetContainer.halfwayProgress,
                        targetPoint = storeDetailBottomSheetContainer.bottomProgress,
                        offset = it
                    )
                }
                .distinctUntilChanged()
        ) {
            // The drawer lock and margin follow the detail sheet in the same way as the list
            // sheet.
            drawerContainer.setDrawerLockMode(
                if (it == 1F)
                    DrawerLayout.LOCK_MODE_UNLOCKED
                else
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END
            )
            drawerContainer.drawerElevation = 0F
            (drawerContainer.getChildAt(1).layoutParams as DrawerLayout.LayoutParams).leftMargin =
                -(it * storeDetailBottomSheetContainer.width).toInt()
        }

        // A positive dy means the list was scrolled toward later items.
        lifecycleSubscribe(
            mapItemRv.scrollEvents()
                .filter { shouldTrackScrollEvent && it.dy > 0 }
        ) {
            // Reset first, so only one event is logged until the flag is set again.
            shouldTrackScrollEvent = false
            logEvent(
                action = "scroll",
                section = "list_scrolled"
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back from the background logs another page view.
        logPageView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to PermissionsDispatcher, which calls the matching annotated method.
        // Only the first result is logged, and an empty array, as for a cancelled request, logs
        // nothing.
        onRequestPermissionsResult(requestCode, grantResults)
        if (grantResults.isNotEmpty()) logEvent(
            page = "location_permission",
            section = "Turn location on Result",
            action = if (grantResults[0] == PackageManager.PERMISSION_GRANTED) "always" else "denied"
        )
    }

    /**
     * Picks the first camera position. Without deeplink options it uses the user's location at
     * zoom 16. CENTER_POINT with a centre zooms on that centre. BOUNDING_BOX with both corners
     * fits those bounds with 0 padding. Any other case uses the user's location at the options'
     * zoom. A null radius gives zoom 16.
     */
    private fun getInitCameraUpdate(latLng: LatLng): CameraUpdate {
        var cameraUpdate: CameraUpdate? = null
        mapViewModel.mapDeeplinkOptions?.let {
            val zoomLevel = it.radius?.asZoomLevel ?: 16F
            cameraUpdate = when {
                it.locationOpenType == MapTile.LocationOpenType.CENTER_POINT && it.center != null -> CameraUpdateFactory.newLatLngZoom(
                    it.center,
                    zoomLevel
                )
                it.locationOpenType == MapTile.LocationOpenType.BOUNDING_BOX && it.regionTopRight != null && it.regionBottomLeft != null -> {
                    try {
                        // LatLngBounds rejects a south-west corner that is north of the north-east
                        // corner. The exception is logged, and the null result falls back to the
                        // user's location at zoom 16.
                        CameraUpdateFactory.newLatLngBounds(
                            LatLngBounds(
                                it.regionBottomLeft,
                                it.regionTopRight
                            ), 0
                        )
                    } catch (e: Exception) {
                        logNonFatalException(e)
                        null
                    }

                }
                else ->
                    CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel)
            }

        }

        return cameraUpdate ?: CameraUpdateFactory.newLatLngZoom(latLng, 16F)

    }

    /**
     * Only reached through the permission-checked wrapper or onActivityResult after a permission
     * check. The my-location layer is enabled when the map is ready. zipWith waits for both the
     * map and the last location, then moves the camera once. With no location, the map centres on
     * fallbackAuCenterLatLng at zoom 3.5. The query then waits for the camera to go idle, so it
     * reads the region after the move.
     */
    @SuppressLint("MissingPermission")
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun moveMapCameraToLastKnownLocation() {
        setBrazeUserAttribute("location_permission", "allowed")

        mapFragment.googleMap.doOnNext {
                    it.isMyLocationEnabled = true
                }
                .zipWith(mapViewModel.lastLocation.map { latLngResult ->
                    latLngResult.data?.let {
                        getInitCameraUpdate(it)
                    } ?: CameraUpdateFactory.newLatLngZoom(
                            fallbackAuCenterLatLng,
                        3.5F
                    )
                })
                .doOnNext {
                    // Moves instantly rather than animating, so the next idle event reflects the
                    // new position.
                    it.first.moveCamera(it.second)
                }
            .delay { mapFragment.mapCameraIdleEvents }
            .switchMap {
                merchantVisibleRegionQuery
            }
            .apiSubscribe(onNext = merchantResponseSubscriber)

    }

    /**
     * Only the OK button calls proceed. Dismissing the dialog any other way leaves the request
     * unanswered.
     */
    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onLocationPermissionShowRationale(request: PermissionRequest) {
        AnkoMaterialAlertDialogBuilder(this).apply {
            builder.setMessage(R.string.permission_request_location_title)
            builder.setTitle(R.string.permission_request_location_rationale)
            positiveButton(android.R.string.ok) {
                request.proceed()
            }
        }.show()
        // Checked later by onLocationPermissionNeverAskAgain.
        isAfterRationaleDialogShown = true
    }

    /**
     * Without location, the my-location layer is disabled and the search button is shown so the
     * user can search the visible area by hand.
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onLocationPermissionDenied() {
        setBrazeUserAttribute("location_permission", "denied")

        lifecycleSubscribe(mapFragment.googleMap) {
            it.isMyLocationEnabled = false
        }
        mapUi.searchAreaBtn.show()
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onLocationPermissionNeverAskAgain() {
        // Skipped when the rationale was already shown in this activity instance. Otherwise the
        // button opens the app's system settings.
        if (!isAfterRationaleDialogShown) {
            AnkoMaterialAlertDialogBuilder(this).apply {
                builder.setMessage(R.string.permission_request_location_title)
                builder.setTitle(R.string.permission_request_location_never_ask)
                positiveButton(R.string.error_permission_rationale_action) {
                    launchAppSetting(this@MapActivity)
                }
            }.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Location granted with request code 1 runs the camera move directly, without the wrapper.
        // Every other result, including other request codes, runs the denied path.
        if (requestCode == 1 &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            moveMapCameraToLastKnownLocation()
        } else {
            onLocationPermissionDenied()
        }
    }

    /**
     * Back works in this order: close an open drawer, then leave a detail or cluster view, then
     * collapse an open store list. Only a collapsed or empty store list lets the activity close.
     */
    override fun onBackPressed() {
        drawerContainer.takeIf {
            it.isDrawerOpen(GravityCompat.END)
        }?.closeDrawer(GravityCompat.END) ?: run {

            if (stateHistory.isNotEmpty() && getCurrentBottomSheetState(stateHistory) !=  BottomSheetState.STORES_NEAR_ME) {
                backPreviousState()
            } else if (stateHistory.isNotEmpty() && getCurrentCollapsedState(stateHistory) in listOf(CollapsedState.HALF_WAY, CollapsedState.EXPANDED)) {
                backPreviousState()
            } else {
                logEvent(section = "close_map")
                super.onBackPressed()
            }
        }
    }

    private fun initAdapter() {
        mapItemRv.adapter = MapItemAdapter(mapViewModel.mapCardClickRelay, mapViewModel.mapCategoryFilterClickRelay)
        // Both adapters post to the same click relay, so list-row and drawer category clicks reach
        // the same subscriber in onCreate. The drawer adapter also receives the drawer's open
        // events.
        mapCategoryDrawerRv.adapter = MapCategoryDrawerAdapter(mapViewModel.mapCategoryFilterClickRelay, drawerContainer.drawerOpen(GravityCompat.END))
    }

    /**
     * Picks the sheet position before the history is reset. With data, the deeplink's list
     * position wins when it is not null. Otherwise the sheet opens HALF_WAY only when the history
     * is still empty, which is only the first time, and COLLAPSED after that. Without data the
     * sheet shows EMPTY_STATE.
     */
    fun showStoresList(hasData: Boolean, hasError: Boolean = false) {
        val collapsedState = when (hasData) {
            true -> {
                mapViewModel.mapDeeplinkOptions?.let {
                    it.listPosition
                } ?: run {
                    if (stateHistory.isEmpty()) CollapsedState.HALF_WAY else CollapsedState.COLLAPSED
                }

            }
            else -> CollapsedState.EMPTY_STATE
        }

        // Clears any detail or cluster entries, so back from the new result lands on the store
        // list.
        resetStateHistory()

        mapUi.mapBottomSheetListContainer.apply {
            enableScroll = hasData
            isVisible = true
        }

        // The second argument is true only when the sheet opens collapsed.
        mapBottomSheetTitleCl.setMapBottomSheetTitle(
            hasData,
            collapsedState == CollapsedState.COLLAPSED,
            hasError = hasError,
            selectedCategory = mapViewModel.selectedCategory
        )

        mapItemAdapter.categoryFilterVisibility = (hasData && mapViewModel.selectedCategory == null)

        mapItemRv.visibility = if (hasData) VISIBLE else GONE
        mapCardEmptyState.visibility =
            if (hasData) GONE else VISIBLE


        // The title only reacts to taps when there are results.
        mapBottomSheetTitleCl.isClickable = hasData

        setCurrentState(
            STORES_NEAR_ME.with(
                collapsedState
            )
        )
    }

    fun toggleSearchBtnLoader(shouldShow: Boolean) {
        val fabView = searchAreaBtn
        // The animation starts only while the button has no icon, so repeated calls with true do
        // not restart it. A call with false always stops it and removes the icon.
        if (shouldShow && fabView.icon == null) {
            fabView.icon = loadingIcon
            // The callback lets the animated drawable redraw the button. Setting it back to null
            // in the false branch drops that link.
            loadingIcon.callback = fabView
            loadingIcon.start()
            fabView.shrink()
        } else if (!shouldShow) {
            fabView.extend()
            loadingIcon.stop()
            loadingIcon.callback = null
            fabView.icon = null
        }
    }

    private fun updateMapCardRV(data: List<Pair<Merchant, Merchant.Branch>>) {
        // Nearest branch first. The list then scrolls to the top so new results are not shown
        // mid-scroll.
        mapItemAdapter.storeItemData = data.sortedBy { it.second.distance }
        if (mapItemAdapter.storeItemData.isNotEmpty()) mapItemRv.scrollToPosition(0)
    }

    /**
     * Pushes first, then compares the previous entry with the new one. Going from the list or a
     * cluster to a detail card collapses the list sheet. Going from a detail card back to a list
     * sets the detail sheet's collapsed height to 0 and collapses it, so it hides fully. Finally
     * it applies the new collapsed state to the sheet that matches the new entry.
     */
    override fun setCurrentState(state: UIState) {
        val stateHistory = stateHistory
        pushState(state)

        if (stateHistory.size >= 2) {
            when {
                getPreviousBottomSheetState(stateHistory) in listOf(CLUSTER_ITEM, STORES_NEAR_ME)
                        && getCurrentBottomSheetState(stateHistory) == MERCHANT_DETAIL -> {
                    mapBottomSheetListContainer.collapse()
                }
                getPreviousBottomSheetState(stateHistory) == MERCHANT_DETAIL
                        && getCurrentBottomSheetState(stateHistory) in listOf(CLUSTER_ITEM, STORES_NEAR_ME) -> {
                    storeDetailBottomSheetContainer.apply {
                        collapsedHeight = 0
                        collapse()
                    }
                }
            }
        }

        when (getCurrentBottomSheetState(stateHistory)) {
            MERCHANT_DETAIL -> storeDetailBottomSheetContainer.apply {
                // Restores the detail sheet's peek height, which is zeroed whenever it is left.
                collapsedHeight = dimen(R.dimen.mapStoreMerchantDetailCollapsedHeight)
                collapsedState = stateHistory.currentState().collapsedState
            }
            STORES_NEAR_ME -> {
                mapItemAdapter.categoryFilterVisibility = (
                    state.collapsedState != CollapsedState.EMPTY_STATE
                        && mapViewModel.selectedCategory == null
                )
                mapBottomSheetListContainer.apply {
                    collapsedState = stateHistory.currentState().collapsedState
                }
            }
            CLUSTER_ITEM -> {
                // Cluster lists never show the category filter row.
                mapItemAdapter.categoryFilterVisibility = (false)
                mapBottomSheetListContainer.apply {
                    collapsedState = stateHistory.currentState().collapsedState
                }
            }
        }
    }

    /**
     * An empty store list returns early and changes nothing. Otherwise it hides the detail sheet,
     * restores the full cached result list, collapses the list sheet, clears the selected marker
     * and resets the history. The first push in that reset also runs setCurrentState's
     * detail-to-list transition.
     */
    override fun backPreviousState() {
        when (getCurrentBottomSheetState(stateHistory)) {
            MERCHANT_DETAIL -> {
                storeDetailBottomSheetContainer.apply {
                    collapsedHeight = 0
                    collapse()
                }
            }
            STORES_NEAR_ME -> {
                if (stateHistory.currentState().collapsedState == CollapsedState.EMPTY_STATE) {
                    return
                }
            }
            CLUSTER_ITEM -> {}
        }

        updateMapCardRV(mapViewModel.merchantsCacheData)
        mapBottomSheetListContainer.collapsedState = CollapsedState.COLLAPSED
        mapFragment.clearSelectedMarkerSubject.onNext(Unit)

        resetStateHistory()
    }

    /**
     * Pushes the collapsed store list maxHistoryStateSize times, 3, so the newest three entries
     * are all the base state. Each push also runs setCurrentState's sheet updates.
     */
    private fun resetStateHistory() {
        //max items in state stack
        for (i in 0 until maxHistoryStateSize) {
            //replace with map search state
            setCurrentState(STORES_NEAR_ME.with(CollapsedState.COLLAPSED))
        }
    }

    /**
     * Adds the given height to the base margin. For example, a base of 48 px and adjustHeight 200
     * give a bottom margin of 248 px.
     */
    internal fun adjustSearchBtn(adjustHeight: Int) {
        searchAreaBtn.updateLayoutParams<ConstraintLayout.LayoutParams> {
            bottomMargin = dimen(R.dimen.mapSearchBtnMarginBottom) + adjustHeight
        }
    }

    /**
     * Adapters are removed before super.onDestroy. After this, the adapter getters throw.
     */
    override fun onDestroy() {
        mapUi.mapCategoryDrawerRv.adapter = null
        mapUi.mapItemRv.adapter = null

        super.onDestroy()
    }

    /**
     * Anko's setContentView(this) in onCreate calls this to build the views through mapUi.
     */
    override fun createView(ui: AnkoContext<MapActivity>) = mapUi.createView(ui)

    /**
     * Each view property below returns the view mapUi created in createView.
     */
    override val mapItemRv: RecyclerView
        get() = mapUi.mapItemRv
    override val mapCardEmptyState: ConstraintLayout
        get() = mapUi.mapCardEmptyState
    override val mapBottomSheetListContainer: BottomSheetLayout
        get() = mapUi.mapBottomSheetListContainer
    override val mapBottomSheetTitleCl: ConstraintLayout
        get() = mapUi.mapBottomSheetTitleCl
    override val storeDetailBottomSheetContainer: BottomSheetLayout
        get() = mapUi.storeDetailBottomSheetContainer
    override val merchantDetailCloseButton: MaterialButton
        get() = mapUi.merchantDetailCloseButton
    override val merchantDetailContainer: ConstraintLayout
        get() = mapUi.merchantDetailContainer
    override val mapCardEmptyStateTV: TextView
        get() = mapUi.mapCardEmptyStateTV
    override val resultCountTv: TextView
        get() = mapUi.resultCountTv
    override val directionsButton: MaterialButton
        get() = mapUi.directionsButton
    override val websiteButton: MaterialButton
        get() = mapUi.websiteButton
    override val loadingIcon: Indicator
        get() = mapUi.loadingIcon
    override val searchAreaBtn: ExtendedFloatingActionButton
        get() = mapUi.searchAreaBtn
    override val mapContainer: FrameLayout
        get() = mapUi.mapContainer
    override val clusterStoreListCloseButton: MaterialButton
        get() = mapUi.clusterStoreListCloseButton
    override val storeIV: ImageView
        get() = mapUi.storeIV
    override val merchantTitleTV: TextView
        get() = mapUi.merchantTitleTV
    override val titleTv: TextView
        get() = mapUi.titleTv
    override val distanceTV: TextView
        get() = mapUi.distanceTV
    override val locationTV: TextView
        get() = mapUi.locationTV
    override val buttonSpace: Space
        get() = mapUi.buttonSpace
    override val mapBottomSheetListCl: ConstraintLayout
        get() = mapUi.mapBottomSheetListCl
    override val mapCategoryDrawerRv: RecyclerView
        get() = mapUi.mapCategoryDrawerRv
    override val drawerContainer: DrawerLayout
        get() = mapUi.drawerContainer
    override val mapBottomGuideline: Guideline
        get() = mapUi.mapBottomGuideline
    override val categoryTV: TextView
        get() = mapUi.categoryTV
    override val clearCategoryFilterTV: TextView
        get() = mapUi.clearCategoryFilterTV
    override val fullCategoryFilterContainer: ConstraintLayout
        get() = mapUi.fullCategoryFilterContainer

    /**
     * Stored on mapUi. The category icon subscription in onCreate sets it.
     */
    override var categoryIcons: List<CategoryIcon>
        get() = mapUi.categoryIcons
        set(value) {
            mapUi.categoryIcons = value
        }

    /**
     * with(mapUi) makes mapUi the innermost receiver, so the inner call resolves to mapUi's member
     * extension and does not call this override again.
     */
    override fun ConstraintLayout.setMapBottomSheetTitle(
        hasData: Boolean,
        atBottom: Boolean,
        isCluster: Boolean,
        hasError: Boolean,
        selectedCategory: CategoryIcon?
    ) {
        with(mapUi) {
            this@setMapBottomSheetTitle.setMapBottomSheetTitle(
                hasData,
                atBottom,
                isCluster,
                hasError,
                selectedCategory
            )
        }
    }
}
