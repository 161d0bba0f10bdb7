/*
 * A fragment whose views come from the delegated UI object. onCreateView passes an AnkoContext to
 * createView to build the layout. Each view-state change goes through the parent handler first and
 * then through setupViewState. The loading state hides the content and shows an animated
 * indicator.
 */
package co.syvelix.view.tapandzip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.ViewStateManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext

internal class TapAndZipBaseFragment: AbstractTapAndZipFragment<TapAndZipBaseFragment>(),
    TapAndZipFragment, TapAndZipBaseFragmentUi by TapAndZipBaseFragmentUiImpl(),
    ViewStateManager {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val ctx = requireContext()
        return createView(AnkoContext.create(ctx, this))
    }

    override fun handleViewState(viewState: ViewState, throwable: Throwable?) {
        super.handleViewState(viewState, throwable)
        setupViewState(viewState)
    }

    override fun setupLoadingViewState() {
        // GONE removes the content from layout. The INVISIBLE below still reserves the space of
        // the title and the help button.
        innerContainer.visibility = View.GONE
        arrayOf(
            tapAndZipTitleTv,
            needHelpTextButton
        )
            .forEach { view ->
                view.visibility = View.INVISIBLE
            }
        loadingIndicator.visibility = View.VISIBLE
        // Start the animation shortly after the indicator becomes visible
        launch {
            delay(200L)
            loadingIndicator.playAnimation()
        }
        emptyStateViewUI.emptyStateViewContainer.visibility = View.INVISIBLE
    }

    /**
     * Overridden as a no-op, so visibility requests have no effect on this fragment.
     */
    override fun setFragmentContainerVisibility(isVisible: Boolean) = Unit
}
