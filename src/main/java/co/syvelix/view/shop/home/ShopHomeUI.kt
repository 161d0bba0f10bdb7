/*
 * Declares the views and event streams of the shop home screen as an Anko component that builds
 * its layout for ShopHomeFragment and also manages view states through ViewStateManager.
 * Implementations supply the search field, explore list and container, fixed top search, headline
 * animation, empty state and search-history bubble, plus streams of scroll events and attached
 * adapters.
 */
package co.syvelix.view.shop.home

import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.syvelix.view.common.ViewStateManager
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.custom.SearchHistoryBubbleUI
import co.syvelix.view.shop.home.explore.ShopsItemAdapter

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.view.ViewScrollChangeEvent

import io.reactivex.Observable

import org.jetbrains.anko.AnkoComponent

interface ShopHomeUI : AnkoComponent<ShopHomeFragment>, ViewStateManager {

	val statusBarInset: View
	val swipeRefresh: SwipeRefreshLayout
	val searchET: TextInputEditText
	val exploreRV: RecyclerView
	val exploreContainerCL: ConstraintLayout
	val exploreFixedTopSearchTIL: TextInputLayout
	val exploreFixedTopSearchFL: FrameLayout
	val exploreHeadlineLottieAnimView: LottieAnimationView
	val emptyStateViewUI: EmptyStateViewUI
	val bubbleView: SearchHistoryBubbleUI

	val exploreScrolls: Observable<ViewScrollChangeEvent>
	val adapterAttachedEvent: Observable<ShopsItemAdapter>

	/**
	 * Declared as a RecyclerView extension inside the interface, so callers need a ShopHomeUI in
	 * scope, such as within with(ui).
	 */
	fun RecyclerView.setupCardBackground(hasData: Boolean)
}
