/*
 * Declares the views and state setters that the deals fragment gets through delegation, so the
 * layout can be built apart from the fragment's logic.
 */
package co.syvelix.view.shop.deals.page

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.EmptyStateViewUI
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.MaterialToolbar
import org.jetbrains.anko.AnkoComponent

interface DealsPageUi : AnkoComponent<DealsFragment> {

    val emptyStateViewUI: EmptyStateViewUI
    val gridItemsRv: RecyclerView
    val gridLoaderView: LottieAnimationView
    val headerView: FrameLayout
    val loadingIndicator: LottieAnimationView
    val titleTv: TextView
    val toolbar: MaterialToolbar

    /**
     * Called by the fragment for each view state, including LOADING before fetches.
     */
    fun setupViewState(viewState: ViewState)

    /**
     * Shows or hides the bottom paging loader.
     */
    fun setLoader(isLoading: Boolean)
}
