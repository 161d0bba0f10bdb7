/*
 * Shows the overview screen for one product account and drives it from lifecycle-bound
 * subscriptions set up in onStart. The account view model's UI state stream is turned into a
 * success or error result. Success shows content. Error shows an error state whose retry button
 * picks a refresh path by error kind. Wallet refreshes send the screen back to loading. Visibility
 * events fetch the visible account once and log a tile-view event. UI events run their own
 * actions. The product must be assigned, as newInstance does, before the view model or tracking
 * names are read.
 */
package co.syvelix.view.home.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import co.syvelix.R
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.repository.WalletRepository
import co.syvelix.di.KoinName
import co.syvelix.di.RepositoryManager
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.delaySubscriptionUntilVisible
import co.syvelix.util.logEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.throttle
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.AccountUiState
import co.syvelix.view.common.TrackingUiEvent
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.ViewStateManager
import co.syvelix.view.home.AccountViewModel
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModelByClass
import org.koin.core.parameter.parametersOf

/**
 * The overview `Fragment` for a single product account
 */
class ProductOverviewFragment : AbstractFragment(), ProductOverviewUi by ProductOverviewUiImpl(), ViewStateManager {

    companion object {
        /**
         * Sets the product right after construction, because the lazy view model, tracking names
         * and account lookups all read it.
         */
        fun newInstance(product: ProductType) = ProductOverviewFragment().also {
            it.product = product
        }
    }

    override val isLightStatusBar = false

    override val shouldHideBottomBar: Boolean
        get() = true

    override val trackingPageName = "product"

    private val walletRepository: WalletRepository by inject()
    private val repositoryManager: RepositoryManager by inject()
    private val refreshWebViewSubject: PublishSubject<Unit> by inject(KoinName.WEBVIEW_REFRESH.name)

    override var product: ProductType by FragmentArgumentDelegate()

    /**
     * Keyed by product.name and owned by the parent activity, so each product gets its own
     * instance, shared by anything else that asks with the same key. First access throws if the
     * fragment is detached.
     */
    private val accountViewModel: AccountViewModel by lazy {
        getViewModelByClass(
            AccountViewModel::class,
            product.name,
            from = { activity ?: throw IllegalStateException("Parent activity should not be null") }
        ) {
            parametersOf(product)
        }
    }

    override val trackingAccountName: String
        get() = product.trackingName

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = createView(AnkoContext.create(requireContext(), this))

    override fun onStart() {
        super.onStart()

        // Each start resets to loading until the state stream emits again.
        setupViewState(ViewState.LOADING)

        lifecycleSubscribe(toolbar.navigationClicks()) { (requireActivity() as AbstractActivity).onBackPressed() }

        // show the loading state whenever the wallet data is refreshed
        lifecycleSubscribe(walletRepository.refreshRelay) { setupViewState(ViewState.LOADING) }

        accountViewModel.run {
            // Any emission that is not an AccountUiState becomes an ApiError carrying
            // IllegalStateException, so it reaches onError instead of being shown as content.
            productUiStateRelay.map {
                (it as? AccountUiState)?.let { ApiSuccess(it) }
                    ?: ApiError<AccountUiState>(
                        IllegalStateException("no account to display")
                    )
            }.apiSubscribe(
                 onNext = {
                     setupViewState(ViewState.CONTENT)
                     updateAccountUiState(it)
                 },
                 onError = { e ->
                     logNonFatalException(e)
                     emptyStateViewUI.run {
                         handleError(e)
                         // Disposes the previous retry subscription so repeated errors do not
                         // stack several click handlers that would each trigger a refresh.
                         actionButtonDisposable.dispose()
                         actionButtonDisposable = lifecycleSubscribe(
                             actionButton.trackedClicks(label = "retry_clicked"),
                             Lifecycle.Event.ON_DESTROY
                         ) {
                             // handleError is called again on click to get the error category. An
                             // HTTP error refreshes only the wallet. Connection, network and
                             // unknown errors refresh web views and every repository. Any other
                             // category does nothing.
                             when (handleError(e)) {
                                 IOResponse.HTTP_ERROR -> walletRepository.refresh()
                                 IOResponse.CONNECTION_ERROR,
                                 IOResponse.NETWORK_ERROR,
                                 IOResponse.UNKNOWN_ERROR -> {
                                     refreshWebViewSubject.onNext(Unit)
                                     repositoryManager.refreshRepositories()
                                 }
                                 else -> {}
                             }
                         }
                     }
                     setupViewState(ViewState.ERROR_STATE)
                 }
            )
        }

        // Only true visibility events pass, and only once the account card is visible. switchMap
        // drops an unfinished lookup when a new event arrives, and take(1) logs one event per
        // visibility.
        lifecycleSubscribe(
            userVisibilityEvents.filter { it }
                .delaySubscriptionUntilVisible(accountInfoCard)
                .switchMap { walletRepository.visibleAccountForProduct(product).take(1) }
        ) { account ->
            val isEligibleForUnlock: Boolean = if (account.isLocked) {
                // Blocks the subscriber's thread until eligibility emits. Only an ApiSuccess whose
                // data has canUnlock true counts, so null data or an error means not eligible.
                when (val eligibility = account.unlockEligibility.blockingFirst()) {
                    is ApiSuccess -> eligibility.data?.canUnlock == true
                    else -> false
                }
            } else {
                false
            }

            when {
                // Branch order matters: a locked account that can unlock logs ocr_nfd_tile instead
                // of nfd_tile. The CLI tile is logged only for unlocked accounts with a
                // displayable status, and otherwise nothing is logged.
                isEligibleForUnlock -> logEvent(
                    action = "view",
                    label = "ocr_nfd_tile"
                )
                account.isLocked -> logEvent(
                    action = "view",
                    label = "nfd_tile"
                )
                account.displayCreditLimitIncreaseStatus?.isDisplayable == true -> logEvent(
                    funnel = "cli",
                    action = "view",
                    label = "cli_tile_seen",
                    account = product.trackingName,
                    value = account.displayCreditLimitIncreaseStatus?.trackingName
                )
            }
        }

        // tracking events are handled straight away, all other events are throttled
        lifecycleSubscribe(
            uiEvents.observeOn(AndroidSchedulers.mainThread()).doOnNext {
                // Tracking events run immediately on the main thread and are filtered out before
                // throttle, so they are never delayed or dropped with the other events.
                if (it is TrackingUiEvent) it.action.invoke(this)
            }.filter { it !is TrackingUiEvent }.throttle()
        ) { it.action.invoke(this) }
        lifecycleSubscribe(
            pendingInfoIcon.trackedClicks(account = product.apiName, label = "pending_info")
        ) {
            // Pushes the pending-transactions FAQ web page through the parent navigation subject,
            // reusing this screen's tracking page name.
            parentChildNav.fragmentSubject.onNext(ZipBasicNativeWebFragment.getInstance(
                getString(R.string.pending_transaction_faq),
                trackingLabel = "product",
                trackingPageName = trackingPageName
            ))
        }
    }
}
