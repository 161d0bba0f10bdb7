/*
 * Provides a shared base for tap-and-zip screens that switches between loading, content, error and
 * empty layouts in response to states pushed through a view model shared with the host. On view
 * creation it shows loading, then applies incoming states only once the fragment is visible to the
 * user. As its visibility changes, it adds or removes its own class name in the view model's list
 * of visible fragments. Retry buttons in the error and empty states refresh the wallet and ask the
 * view model to reload cards. While started, it animates elevation onto the status bar inset once
 * scrolling passes the top window inset.
 */
package co.syvelix.view.tapandzip

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorUpdateListener
import androidx.lifecycle.Lifecycle
import co.syvelix.R
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.throttle
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.ViewStateManager
import co.syvelix.view.shop.common.ShopsTermsAndConditionsFragment
import co.syvelix.view.shop.vcn.ShopCardDialogFragment
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import com.google.android.material.shape.MaterialShapeDrawable
import com.jakewharton.rxbinding3.core.scrollChangeEvents
import com.jakewharton.rxbinding3.view.ViewScrollChangeEvent
import io.reactivex.Observable
import org.jetbrains.anko.dimen
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractTapAndZipFragment<T : TapAndZipFragment> : AbstractFragment(), TapAndZipUi<T>, ViewStateManager {
    private val tapAndZipViewModel: TapAndZipViewModel by sharedViewModel()
    private val walletRepository: WalletRepository by inject()
    /**
     * Because the lazy value lives as long as the fragment, defer makes each fresh upstream
     * subscription read the current scrollView, and share lets concurrent subscribers use one
     * scroll listener.
     */
    private val scrollEvents: Observable<ViewScrollChangeEvent> by lazy {
        Observable.defer { scrollView.scrollChangeEvents() }
            .share()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewState(ViewState.LOADING)
        // The delay selector holds each state event until userVisibilityEvents emits true, so a
        // state that arrives while the fragment is hidden is applied only when it becomes visible.
        tapAndZipViewModel.containerViewStateManagementSubject.throttle().delay {
            userVisibilityEvents.filter { it }
        }.lifecycleSubscribe {
            handleViewState(it.first, it.second)
        }
        userVisibilityEvents.lifecycleSubscribe {
            setFragmentContainerVisibility(it)
        }
    }

    /**
     * Only ERROR_STATE and EMPTY_STATE change the layout here; any other state is ignored. A null
     * throwable is replaced with a generic exception so handleError always receives one.
     */
    open fun handleViewState(viewState: ViewState, throwable: Throwable?) {
        when (viewState) {
            ViewState.ERROR_STATE -> {
                setupViewState(viewState)
                handleErrorState(throwable ?: TapAndZipGenericException())
            }
            ViewState.EMPTY_STATE -> {
                setupViewState(viewState)
                handleVCNOutageEmptyState()
            }
            else -> {
            }
        }
    }

    private fun handleErrorState(throwable: Throwable) {
        emptyStateViewUI.handleError(throwable)
        // The subscription lasts until ON_DESTROY. A retry shows loading first, then refreshes the
        // wallet and signals the view model to reload cards.
        emptyStateViewUI.actionButton.trackedClicks(page = trackingPageName, label = "retry_clicked")
            .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) {
                setupViewState(ViewState.LOADING)
                walletRepository.refresh()
                tapAndZipViewModel.refreshCardsSubject.onNext(Unit)
            }
    }

    private fun handleVCNOutageEmptyState() {
        emptyStateViewUI.titleTV.text = tapAndZipViewModel.getVcnOutageErrorTitle()
        emptyStateViewUI.contentTV.text = tapAndZipViewModel.getVcnOutageErrorMessage()
        emptyStateViewUI.actionButton.trackedClicks(page = trackingPageName, label = "retry_clicked")
            .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) {
                // While the outage flag is still set, a retry click does nothing and the empty
                // state stays on screen.
                if (!tapAndZipViewModel.hasVCNOutage) {
                    setupViewState(ViewState.LOADING)
                    walletRepository.refresh()
                    tapAndZipViewModel.refreshCardsSubject.onNext(Unit)
                }
            }
    }

    override fun onStart() {
        super.onStart()
        // distinctUntilChanged starts an animation only when the threshold is crossed. For
        // example, with an inset of 24, scrollY values 10, 30, 50 map to false, true, true, which
        // gives one animation at 30 and none at 50.
        scrollEvents
            .map { it.scrollY > globalTopWindowInset }
            .distinctUntilChanged()
            .lifecycleSubscribe { elevated ->
                // We apply elevation with translationZ to achieve shadow.
                ViewCompat.animate(statusBarInset)
                    .translationZ(
                        if (elevated)
                            statusBarInset.context.dimen(R.dimen.overlappingContainerElevation).toFloat()
                        else
                            0f,
                    )
                    .apply {
                        if (statusBarInset.background is MaterialShapeDrawable) {
                            // Keep the drawable's own elevation in step with the animated view.
                            setUpdateListener(ViewPropertyAnimatorUpdateListener {
                                (statusBarInset.background as MaterialShapeDrawable).elevation =
                                    ViewCompat.getZ(statusBarInset)
                            })
                        }
                    }
                    .setDuration(
                        statusBarInset.resources.getInteger(
                            R.integer.overlappingElevationAnimDuration,
                        ).toLong(),
                    )
                    .start()
            }
        // Subscribed in onStart, like the scroll listener, rather than in onViewCreated.
        needHelpTextButton.trackedClicks(page = trackingPageName).lifecycleSubscribe {
            parentChildNav.fragmentSubject.onNext(
                ZipBasicNativeWebFragment.getInstance(
                    requireContext().getString(R.string.tap_and_zip_how_to_checkout_link),
                ),
            )
        }
    }

    /**
     * A null list means the subject has no value yet, and then nothing is emitted. Otherwise a
     * copy is changed and emitted as a new list. A second true adds a duplicate name, and remove
     * drops only one occurrence.
     */
    open fun setFragmentContainerVisibility(isVisible: Boolean) {
        tapAndZipViewModel.visibleFragmentsSubject.value?.toMutableList()?.apply {
            if (isVisible) add(javaClass.simpleName) else remove(
                javaClass.simpleName,
            )
        }?.let {
            tapAndZipViewModel.visibleFragmentsSubject.onNext(it.toList())
        }
    }

    fun showSingleCardGenerationExperience() {
        // The dialog is built in both branches but is shown only when the shop terms have been
        // agreed to. Otherwise the terms screen is opened instead.
        val cardDialog = ShopCardDialogFragment.newInstance("shop")
        if (UserPreferences.hasAgreedToShopsTermsAndConditions) {
            nav.dialogFragmentSubject.onNext(cardDialog)
        } else {
            nav.fragmentSubject.onNext(ShopsTermsAndConditionsFragment())
        }
    }

    open fun setupLoadingViewState() {
        // Reset when retrying to load cards
        innerContainer.visibility = View.GONE
        listOf(tapAndZipTitleTv, needHelpTextButton).forEach {
            it.visibility = View.INVISIBLE
        }
        loadingIndicator.visibility = View.VISIBLE

        // The check keeps a retry from restarting an animation that is already playing.
        if (!loadingIndicator.isAnimating)
            loadingIndicator.playAnimation()
        emptyStateViewUI.emptyStateViewContainer.visibility = View.INVISIBLE
    }

    override fun setupViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING -> setupLoadingViewState()
            ViewState.CONTENT -> {
                innerContainer.visibility = View.VISIBLE
                loadingIndicator.visibility = View.GONE
                loadingIndicator.pauseAnimation()
                listOf(tapAndZipTitleTv, needHelpTextButton).forEach {
                    it.visibility = View.VISIBLE
                }
                emptyStateViewUI.emptyStateViewContainer.visibility = View.INVISIBLE
            }
            // The title and help button stay visible here so the user can still reach help while
            // the cards are hidden.
            ViewState.ERROR_STATE, ViewState.EMPTY_STATE -> {
                innerContainer.visibility = View.GONE
                loadingIndicator.visibility = View.GONE
                loadingIndicator.pauseAnimation()
                listOf(tapAndZipTitleTv, needHelpTextButton).forEach {
                    it.visibility = View.VISIBLE
                }
                loadingIndicator.pauseAnimation()
                emptyStateViewUI.emptyStateViewContainer.visibility = View.VISIBLE
            }
        }
    }
}
