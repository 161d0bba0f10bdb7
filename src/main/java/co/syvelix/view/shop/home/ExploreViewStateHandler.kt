/*
 * Publishes every explore view state to shopViewModel.exploreViewState; for error states it also
 * arms the empty-state retry button and shows the error from
 * IOResponse.HTTP_ERROR.maybeNetworkError().
 */
package co.syvelix.view.shop.home

import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.maybeNetworkError
import co.syvelix.data.repository.ContentfulRepository
import co.syvelix.view.common.ViewState

import androidx.lifecycle.Lifecycle

class ExploreViewStateHandler(private val fragment: ShopHomeFragment) : (ViewState) -> Unit {

	override fun invoke(state: ViewState) {
		fragment.shopViewModel.exploreViewState.onNext(state)

		if (state.isError) {
			with(fragment) {
				emptyStateViewUI.run {
					actionButton.trackedClicks(action = "retry_clicked")
						.take(1)
						.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { ContentfulRepository.isContentfulProxyHealthy = false; fragment.contentfulViewModel.refresh() }
					handleError(IOResponse.HTTP_ERROR.maybeNetworkError())
				}
			}
		}
	}
}
