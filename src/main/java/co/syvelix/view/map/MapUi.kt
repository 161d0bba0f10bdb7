/*
 * Declares the views and state that a map screen, built as an Anko component for MapActivity,
 * exposes: the map container, the store list and category drawer RecyclerViews, the
 * merchant-detail and list bottom sheets, the empty state and the filter controls. The only
 * property declared writable is categoryIcons.
 */
package co.syvelix.view.map

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.data.model.service.CategoryIcon
import co.syvelix.view.common.widgets.BottomSheetLayout

import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.wang.avi.Indicator

import org.jetbrains.anko.AnkoComponent

/**
 * Generic representation of a map-based UI.
 */
interface MapUi : AnkoComponent<MapActivity> {
    val mapContainer: FrameLayout
    val mapItemRv: RecyclerView
    val mapCategoryDrawerRv: RecyclerView
    val drawerContainer: DrawerLayout
    val merchantDetailContainer: ConstraintLayout
    val locationTV: TextView
    val storeIV: ImageView
    val titleTv: TextView
    val mapBottomGuideline: Guideline
    val merchantTitleTV: TextView
    val searchAreaBtn: ExtendedFloatingActionButton
    val distanceTV: TextView
    val loadingIcon: Indicator
    val categoryTV: TextView
    val mapCardEmptyState: ConstraintLayout
    val mapCardEmptyStateTV: TextView
    val resultCountTv: TextView
    val storeDetailBottomSheetContainer: BottomSheetLayout
    val merchantDetailCloseButton: MaterialButton
    val buttonSpace: Space
    val directionsButton: MaterialButton
    val websiteButton: MaterialButton
    val clusterStoreListCloseButton: MaterialButton
    val clearCategoryFilterTV: TextView
    var categoryIcons: List<CategoryIcon>
    val mapBottomSheetListCl: ConstraintLayout
    val mapBottomSheetTitleCl: ConstraintLayout
    val mapBottomSheetListContainer: BottomSheetLayout
    val fullCategoryFilterContainer: ConstraintLayout
    val isClusterShown: Boolean
    /**
     * This is a member extension, so it can only be called on a ConstraintLayout while a MapUi is
     * in scope as a receiver, such as inside with(ui). A bare call means data present, not at
     * bottom, no cluster, no error and no selected category.
     */
    fun ConstraintLayout.setMapBottomSheetTitle(
            hasData: Boolean = true,
            atBottom: Boolean = false,
            isCluster: Boolean = false,
            hasError: Boolean = false,
            selectedCategory: CategoryIcon? = null)
}
