/*
 * Shows a paginated grid of deals whose views are built and owned by the DealsPageUiImpl delegate,
 * while the fragment wires them to DealsViewModel. onViewCreated installs the grid adapter and
 * starts the first fetch. onStart subscribes to view state, tile clicks, toolbar navigation,
 * scroll-driven elevation, paging and the bottom loader. The adapter data observer registered in
 * onStart is removed in onStop, so the two calls stay paired across each start and stop cycle.
 */
package co.syvelix.view.shop.deals.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.pojo.deals.DealsItemModel
import co.syvelix.data.model.webview.WebViewRequest
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.ViewState
import co.syvelix.view.shop.browser.ShopsWebFragment
import co.syvelix.view.shop.deals.page.grid.DealsGridAdapter
import com.google.android.material.shape.MaterialShapeDrawable
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import com.jakewharton.rxbinding3.recyclerview.RecyclerViewScrollEvent
import com.jakewharton.rxbinding3.recyclerview.scrollEvents
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dimen
import org.koin.androidx.viewmodel.ext.android.viewModel

class DealsFragment :
    AbstractFragment(), DealsPageUi by DealsPageUiImpl() {

    internal val viewModel by viewModel<DealsViewModel>()
    /**
     * Tile clicks from the adapter arrive here, but a PublishSubject delivers nothing while no one
     * is subscribed, so clicks are only handled once onStart has subscribed.
     */
    private val dealsClickSubject = PublishSubject.create<DealsItemModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))

    /**
     * Every value below is read fresh from the grid's GridLayoutManager on each access, so it
     * reflects the current scroll position.
     */
    private val layoutManager get() = gridItemsRv.layoutManager as GridLayoutManager
    private val visibleItemCount: Int get() = layoutManager.childCount
    private val totalItemCount: Int get() = layoutManager.itemCount
    private val pastVisibleItems: Int get() = layoutManager.findFirstVisibleItemPosition()
    private val visibleItemPosition: Int get() = visibleItemCount + pastVisibleItems
    /**
     * Counts the view as at the bottom when the end of the visible range is within two items of
     * the loaded total, for example 6 visible children from position 14 give 20, and 20 >= 22 - 2
     * is true.
     */
    private val isBottomOfPage: Boolean get() = visibleItemPosition >= totalItemCount - 2

    private val gridItemAdapter: DealsGridAdapter
        get() = gridItemsRv.adapter as DealsGridAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is given the click subject, so tile clicks feed the handler that onStart
        // sets up.
        gridItemsRv.adapter = DealsGridAdapter(dealsClickSubject)
        viewModel.dealsSubject
            .doOnSubscribe {
                // The first page is requested, and the loading state is shown, only when the
                // subscription begins, so each new view triggers a fresh first fetch.
                viewModel.fetchFirst()
                setupViewState(ViewState.LOADING)
            }
            .lifecycleSubscribe(
                onNext = {
                    gridItemAdapter.submitData(it)
                }
            )
    }

    override fun onStart() {
        super.onStart()

        viewModel.viewStateSubject.lifecycleSubscribe({ (viewState, error) ->
            when (viewState) {
                ViewState.ERROR_STATE -> {
                    emptyStateViewUI.apply {
                        // A null error is replaced with a plain Exception so the empty state view
                        // always receives an error to show.
                        handleError(error ?: Exception())
                        actionButton
                            .trackedClicks(section = "retry_clicked")
                            .lifecycleSubscribe(Lifecycle.Event.ON_STOP) {
                                viewModel.fetchFirst()
                                setupViewState(ViewState.LOADING)
                            }
                    }
                }
                ViewState.EMPTY_STATE -> {
                    emptyStateViewUI.apply {
                        handleError(DealsNoContentException())
                        actionButton.visibility = View.GONE
                    }
                }
                else -> Unit
            }
            // Runs for every state, after the empty or error view has been set up for the two
            // special cases.
            setupViewState(viewState)
        })

        dealsClickSubject
            .doOnNext { item ->
                logEvent(section = "deal_tile", label = item.merchantName)
            }
            .lifecycleSubscribe({ item ->
                val request = WebViewRequest(item.url)
                // Opens the deal's url by sending a web fragment to
                // parentChildNav.fragmentSubject.
                parentChildNav.fragmentSubject.onNext(ShopsWebFragment.getInstance(request))
            })

        toolbar
            .navigationClicks()
            .lifecycleSubscribe {
                (requireActivity() as AbstractActivity).onBackPressed()
            }

        // The scroll offset is reduced to a yes or no value, and distinctUntilChanged lets the
        // elevation animation run only when the grid crosses the top, not on every scroll.
        gridItemsRv
            .scrollEvents()
            .map { scrollEvent -> scrollEvent.view.computeVerticalScrollOffset() > 0 }
            .distinctUntilChanged()
            .lifecycleSubscribe { shouldElevate: Boolean ->
                listOf(
                    titleTv,
                    toolbar,
                    headerView
                ).forEach { view: View ->
                    ViewCompat.animate(view)
                        .translationZ(
                            if (shouldElevate) view.context.dimen(R.dimen.overlappingContainerElevation).toFloat() else 0f
                        )
                        .apply {
                            if (view.background is MaterialShapeDrawable) {
                                // Keeps the shape drawable's shadow in step with the animated elevation
                                setUpdateListener {
                                    (view.background as? MaterialShapeDrawable)?.elevation = ViewCompat.getZ(view)
                                }
                            }
                        }
                        .setDuration(
                            view.resources.getInteger(R.integer.overlappingElevationAnimDuration)
                                .toLong()
                        )
                        .start()
                }
            }

        gridItemsRv
            .scrollEvents()
            .lifecycleSubscribe { scrollEvent: RecyclerViewScrollEvent ->
                if ((visibleItemCount + pastVisibleItems) * DEALS_GRID_SCROLL_MULTIPLIER >= totalItemCount) {
                    viewModel.fetchNext()
                }
                viewModel.isBottomOfPage.onNext(isBottomOfPage)
            }

        // Data changes do not produce scroll events, so the observer keeps the bottom-of-page
        // value current after new items are submitted.
        gridItemAdapter.registerAdapterDataObserver(gridAdapterChangesObserver)

        Observables.combineLatest(
            viewModel.isLoadingSubject,
            viewModel.isBottomOfPage
        )
            .map { (loading, isAtBottom) -> loading && isAtBottom }
            .distinctUntilChanged()
            .switchMap {
                if (it) {
                    // The loader appears only after loading at the bottom has lasted 200 ms. If
                    // the state turns false first, switchMap drops the pending timer, so short
                    // loads do not flash it.
                    Observable.timer(200, TimeUnit.MILLISECONDS).map { true }
                } else {
                    // A false value is emitted at once, so the loader hides without delay.
                    Observable.just(0L).map { false }
                }
            }
            .lifecycleSubscribe { showLoadingIndicator ->
                if (!viewModel.hasReachedLastPage) {
                    setLoader(showLoadingIndicator)
                }
            }
    }

    override fun onStop() {
        super.onStop()
        gridItemAdapter.unregisterAdapterDataObserver(gridAdapterChangesObserver)
    }

    private val gridAdapterChangesObserver =
        object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                viewModel.isBottomOfPage.onNext(isBottomOfPage)
            }
        }

    override val shouldHideBottomBar = true

    override val trackingPageName: String = "deals"
}
