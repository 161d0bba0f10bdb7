/*
 * Describes the rewards-activity screen built with Anko for RewardsActivityFragment: the built
 * views are exposed as properties, setupViewState switches the whole screen between view states,
 * and setPageLoader toggles a smaller loader separately.
 */
package co.syvelix.view.reward.activities

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.EmptyStateViewUI
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.MaterialToolbar
import org.jetbrains.anko.AnkoComponent

interface RewardsActivityUi : AnkoComponent<RewardsActivityFragment> {
    val container: ConstraintLayout
    val toolbar: MaterialToolbar
    val listRv: RecyclerView
    val loadingIndicator: LottieAnimationView
    val smallLoadingIndicator: LottieAnimationView
    val emptyStateViewUi: EmptyStateViewUI
    fun setupViewState(viewState: ViewState)
    fun setPageLoader(isLoading: Boolean)
}
