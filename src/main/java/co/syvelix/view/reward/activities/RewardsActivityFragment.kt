/*
 * Shows a paged list of reward activities that starts from a first-page response passed in as a
 * fragment argument. onViewCreated gives that response to the view model before any fetch. It then
 * binds the view model's subjects to view states and the adapter, and subscribing to the items
 * stream triggers the first fetch. onStart adds scroll-driven paging, a delayed page loader,
 * toolbar elevation and back navigation. The bottom-of-page flag is pushed on scroll and on
 * adapter changes, and combined with the loading flag to decide the loader.
 */
package co.syvelix.view.reward.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.service.reward.RewardActivityResponse
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.ViewState
import com.google.android.material.shape.MaterialShapeDrawable
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import com.jakewharton.rxbinding3.recyclerview.scrollEvents
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen
import org.koin.androidx.viewmodel.ext.android.viewModel

class RewardsActivityFragment : AbstractFragment(),
    RewardsActivityUi by RewardsActivityUiImpl() {

    override val shouldHideBottomBar: Boolean = true
    override val trackingPageName: String = "rewards_activities"

    /**
     * Written only in getInstance and read in onViewCreated.
     */
    private var firstActivityResponse: RewardActivityResponse by FragmentArgumentDelegate()

    private val rewardActivityViewModel: RewardsActivityViewModel by viewModel()

    /**
     * The cast relies on the adapter set in onViewCreated, so reading this before then fails.
     */
    private val itemsAdapter: RewardsActivityAdapter
        get() = listRv.adapter as RewardsActivityAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(AnkoContext.create(requireContext(), this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listRv.adapter = RewardsActivityAdapter()
        with(rewardActivityViewModel) {
            preloadedFirstPageActivityItemResponse = firstActivityResponse

            contentViewStateSubject.lifecycleSubscribe {
                setupViewState(ViewState.CONTENT)
            }

            rewardsActivityItemsSubject
                .doOnSubscribe {
                    // Runs on subscription, so the first page is requested only once this observer
                    // is attached.
                    fetchFirst()
                    setupViewState(ViewState.LOADING)
                }
                .lifecycleSubscribe {
                    itemsAdapter.submitData(it)
                }

            errorViewStatesubject.lifecycleSubscribe {
                emptyStateViewUi.handleError(it)
                setupViewState(ViewState.ERROR_STATE)
            }

            // The retry button restarts from the first page and goes back to the loading state.
            emptyStateViewUi.actionButton
                .throttleClicks()
                .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) {
                    fetchFirst()
                    setupViewState(ViewState.LOADING)
                }
        }
    }

    private val layoutManager: LinearLayoutManager
        get() = listRv.layoutManager as LinearLayoutManager

    private val visibleItemCount
        get() = layoutManager.childCount

    private val totalItemCount
        get() = layoutManager.itemCount

    private val pastVisibleItemCount
        get() = layoutManager.findFirstVisibleItemPosition()

    /**
     * Position just past the last visible row, for example first visible 10 plus 8 children gives
     * 18, which counts as the bottom in an 18-item list.
     */
    private val visibleItemPosition
        get() = visibleItemCount + pastVisibleItemCount

    private fun isBottomOfPage(): Boolean =
        visibleItemPosition >= totalItemCount

    override fun onStart() {
        super.onStart()

        listRv.scrollEvents()
            .lifecycleSubscribe {
                // Prefetches within the last quarter: with 40 items, a position of 32 gives 40 and
                // calls fetchNext, while 31 gives 38.75 and does not.
                if (visibleItemPosition * 1.25f >= totalItemCount) {
                    rewardActivityViewModel.fetchNext()
                }
                rewardActivityViewModel.isBottomOfPageSubject.onNext(isBottomOfPage())
            }

        itemsAdapter.registerAdapterDataObserver(itemListAdapterChangesObserver)

        // The loader shows only while the list is at the bottom and a page is loading.
        Observables.combineLatest(
            rewardActivityViewModel.isBottomOfPageSubject,
            rewardActivityViewModel.isLoadingPage
        ).map { (isBottomOfPage, isLoadingPage) ->
            isBottomOfPage && isLoadingPage
        }
            .distinctUntilChanged()
            .switchMap { isBottomAndLoading ->
                if (isBottomAndLoading) {
                    // True is emitted after 50 ms, and switchMap drops the pending timer if the
                    // pair turns false first, so short loads never show the loader.
                    Observable.timer(50, TimeUnit.MILLISECONDS).map { true }
                } else {
                    // False is emitted at once so the loader hides with no delay.
                    Observable.just(0L).map { false }
                }
            }
            .lifecycleSubscribe {
                setPageLoader(it)
            }

        // The toolbar rises once the list is scrolled off the top, and distinctUntilChanged
        // animates only when that state flips.
        listRv.scrollEvents()
            .map { it.view.computeVerticalScrollOffset() > 0 }
            .distinctUntilChanged()
            .lifecycleSubscribe { shouldElevate ->
                val view: View = toolbar
                val elevation = view.context.dimen(R.dimen.overlappingContainerElevation).toFloat()
                var animator = ViewCompat.animate(view).translationZ(if (shouldElevate) elevation else 0f)
                if (view.background is MaterialShapeDrawable) {
                    // Keeps the shape drawable's shadow in step with the animated elevation
                    animator = animator.setUpdateListener {
                        (view.background as MaterialShapeDrawable).elevation = ViewCompat.getZ(view)
                    }
                }
                animator.setDuration(view.resources.getInteger(R.integer.overlappingElevationAnimDuration).toLong())
                    .start()
            }

        toolbar.navigationClicks().lifecycleSubscribe {
            navigateBack()
        }
    }

    /**
     * Registered in onStart and removed in onStop, it recomputes the bottom flag when the adapter
     * reports a full change, since new rows can move the bottom without any scroll.
     */
    private val itemListAdapterChangesObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            rewardActivityViewModel.isBottomOfPageSubject.onNext(isBottomOfPage())
        }
    }

    override fun onStop() {
        super.onStop()
        itemsAdapter.unregisterAdapterDataObserver(itemListAdapterChangesObserver)
    }

    override fun onBackPressed() {
        navigateBack()
    }

    companion object {
        fun getInstance(firstActivityResponse: RewardActivityResponse): RewardsActivityFragment =
            RewardsActivityFragment().apply {
                // Set on the fresh instance before it is attached, so onViewCreated finds it.
                this.firstActivityResponse = firstActivityResponse
            }
    }
}
