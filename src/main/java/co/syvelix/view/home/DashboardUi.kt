/*
 * Defines what the dashboard's Anko layout must provide to DashboardFragment. It exposes the
 * scroll, list, carousel, reward, tile and refresh views the fragment binds, along with
 * per-product card groups and a product-state update hook. It also serves as a UI event source.
 */
package co.syvelix.view.home

import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.syvelix.data.model.service.ProductType
import co.syvelix.view.common.ProductUiState
import co.syvelix.view.common.UiEventSource
import co.syvelix.view.common.widgets.contentful.CarouselSectionViewUI
import co.syvelix.view.common.widgets.custom._Group
import co.syvelix.view.home.contentful.DashboardTapAndZipTileUI
import co.syvelix.view.reward.dashboard.RewardBalanceCardViewUI
import org.jetbrains.anko.AnkoComponent

interface DashboardUi : AnkoComponent<DashboardFragment>, UiEventSource {
    val scrollView: NestedScrollView
    val jtbdCarouselUI: CarouselSectionViewUI
    val discoverRV: RecyclerView
    val dashboardTitleTv: TextView
    /**
     * Keyed by product type; looking up a product with no group returns null.
     */
    val accountCardGroups: Map<ProductType, AccountCardGroupUi>
    fun updateProductUiState(productType: ProductType, productUiState: ProductUiState)
    val discoverGroup: _Group
    val rewardGroup: _Group
    val rewardCardUI: RewardBalanceCardViewUI
    val rewardTitleTV: TextView
    val tapAndZipTileUI: DashboardTapAndZipTileUI
    val swipeRefresh: SwipeRefreshLayout
    fun setLoading()
}
