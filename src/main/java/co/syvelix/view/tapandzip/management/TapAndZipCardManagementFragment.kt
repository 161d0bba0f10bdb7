/*
 * Drives the card management screen for a tap-to-pay virtual card, turning streams from the
 * activity-shared TapAndZipViewModel into view updates and user actions back into view-model
 * calls. Card state, notification state and visible accounts are combined to render the card,
 * balance, number label and lock switch. Clicks on the lock switch, add-to-wallet, PIN and wallet
 * notification controls call the view model, mostly through RxJava chains that wait for the
 * fragment to be visible. Several boolean fields and view-model flags coordinate programmatic and
 * user changes to the lock switch. Provisioning to Google Pay can be started by a button, a deep
 * link or the view model's own signal, and all three paths go through pushProvision.
 */
package co.syvelix.view.tapandzip.management

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.syvelix.R
import co.syvelix.data.model.pojo.common.LoadingIndicatorMessage
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.pojo.common.dismissLoadingIndicatorMessage
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.VirtualCard
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.convertToIOError
import co.syvelix.data.model.service.data
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.util.MarketingEvent
import co.syvelix.util.logEvent
import co.syvelix.util.logMarketingEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.throttle
import co.syvelix.util.throttleClicks
import co.syvelix.util.isGooglePayInstalled
import co.syvelix.util.launchGooglePayApp
import co.syvelix.util.visitGooglePayInPlayStore
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.common.InfoDialogFragment
import co.syvelix.view.common.InfoDialogModel
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.ViewStateManager
import co.syvelix.view.common.toDollarString
import co.syvelix.view.deeplink.DeeplinkUri
import co.syvelix.view.pin.BiometricHelper
import co.syvelix.view.tapandzip.AbstractTapAndZipFragment
import co.syvelix.view.tapandzip.TapAndZipFragment
import co.syvelix.view.tapandzip.TapAndZipNoActiveWalletException
import co.syvelix.view.tapandzip.TapAndZipViewModel
import co.syvelix.view.tapandzip.zipMoneyNotsupportedForTapAndZip
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import com.jakewharton.rxbinding3.widget.checkedChanges
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Views such as freezeCardSwitch and builders such as createView are not declared in this class;
 * they come from the delegated UI object or the base classes.
 */
class TapAndZipCardManagementFragment : AbstractTapAndZipFragment<TapAndZipCardManagementFragment>(),
    TapAndZipFragment,
    TapAndZipCardManagementUi by TapAndZipCardManagementUiImpl(),
    ViewStateManager {

    /**
     * sharedViewModel scopes the view model to the host activity, so other fragments in that
     * activity see the same subjects and flags.
     */
    internal val tapAndZipViewModel: TapAndZipViewModel by sharedViewModel()
    internal val biometricHelper: BiometricHelper by inject()

    override val trackingPageName = "cards"
    override val trackingValueName = "provisioned"

    /**
     * Opens the single-use card experience (showSingleCardGenerationExperience) only after MFA
     * verification succeeds.
     */
    private val singleUseCardMfaVerificationHandler by lazy { SingleUseCardMfaHandlerFactory(this).invoke() }

    /**
     * The layout is built in code through an Anko context rather than inflated from XML.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUiSubscriptions()
        setupButtonSubscriptions()

        // Each throttled UI event carries its own action, which is run against this fragment.
        uiEvents.throttle().lifecycleSubscribe { it.action(this) }

        // delay with a selector holds each provision request until the UI state subject emits, so
        // tokenizing does not start before the card state is known.
        tapAndZipViewModel.pushProvisionSignal
            .delay { tapAndZipViewModel.tapAndZipUIStateSubject }
            .observeOn(AndroidSchedulers.mainThread())
            .let { pushProvision(it) }

        tapAndZipViewModel.pushProvisionErrorSignal
            .observeOn(AndroidSchedulers.mainThread())
            .lifecycleSubscribe(onNext = {
                nav.messageSnackbarSubject.onNext(
                    SnackbarMessage(
                        R.string.tap_and_zip_provision_flow_error_snackbar_message
                    )
                )
            })

        tapAndZipViewModel.pushProvisionLogSignal
            .observeOn(AndroidSchedulers.mainThread())
            .lifecycleSubscribe(onNext = {
                logEvent(
                    action = "card_provision",
                    label = it
                )
                if (it == "provision_success") {
                    logMarketingEvent(MarketingEvent.TZ_CARD_PROVISIONED)
                }
            })

        // The emitted value is handed to requestDefault so the wallet can be asked to make the
        // newly provisioned card the default.
        tapAndZipViewModel.pushProvisionSuccessSignal
            .lifecycleSubscribe(onNext = {
                tapAndZipViewModel.requestDefault(
                    it, requireActivity() as AbstractActivity)
            })

        // The success snackbar is held until the fragment reports that it is visible, so it is not
        // posted while the screen is hidden.
        tapAndZipViewModel.pushProvisionCompleteSignal
            .delay { userVisibilityEvents.filter { it } }
            .lifecycleSubscribe(onNext = {
                nav.messageSnackbarSubject.onNext(
                    SnackbarMessage(R.string.tap_and_zip_activation_wallet_success)
                )
            })

        // On an empty container state the view model is told to ignore notification errors, and
        // any loader left by a pending action is dismissed.
        tapAndZipViewModel.containerViewStateManagementSubject
            .filter { it.first == ViewState.EMPTY_STATE }
            .lifecycleSubscribe(onNext = {
                tapAndZipViewModel.ignoreNotificationOnErrorState.set(true)
                showLoader(false)
            })

        setupDeeplinkSubscription()
    }

    override fun onStart() {
        super.onStart()

        // A missing accounts payload is treated as an empty list, which leaves the balance and
        // info icon unchanged.
        tapAndZipViewModel.visibleAccounts
            .lifecycleSubscribe(onNext = { setupAccountUi(it.data ?: listOf()) })

        infoIconIv.throttleClicks()
            .lifecycleSubscribe(onNext = {
                val infoDialogModel = InfoDialogModel(
                    emoji = "\uD83D\uDC4B",
                    title = getString(R.string.tap_and_zip_zip_pay_only_dialog_title),
                    body = getString(R.string.tap_and_zip_zip_pay_only_dialog_body),
                    primaryButtonText = "Ok got it"
                )
                parentChildNav.dialogFragmentSubject.onNext(
                    InfoDialogFragment.newInstance(infoDialogModel))
            })
    }

    /**
     * Handles the provision deep link by reading the current notification state once and clearing
     * the deep link before acting, so the same link is not handled twice. Provisioning only starts
     * when that state is ADD_TO_WALLET; it re-enters through pushProvisionSignal and the
     * subscription set up in onViewCreated.
     */
    private fun setupDeeplinkSubscription() {
        tapAndZipViewModel.tapAndZipDeeplinkRelay
            .filter { it.matchesDestinationUrl(DeeplinkUri.TAP_AND_ZIP_PATH_PROVISION) }
            .switchMap {
                tapAndZipViewModel.tapAndZipNotificationStateRelay.take(1)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { tapAndZipViewModel.clearTapAndZipDeeplink() }
            .lifecycleSubscribe(onNext = { tapAndZipNotificationState ->
                if (tapAndZipNotificationState == TapAndZipNotificationState.ADD_TO_WALLET) {
                    tapAndZipViewModel.pushProvisionSignal.onNext(Unit)
                }
            })
    }

    /**
     * Nothing changes unless a ZIP_PAY account exists. For example, with accounts [ZIP_PAY,
     * ZIP_MONEY] the ZIP_PAY available balance is shown and the info icon is visible; with only
     * [ZIP_PAY] the icon is hidden; with only [ZIP_MONEY] the views keep their previous values.
     */
    private fun setupAccountUi(accounts: List<Account>) {
        val payAccount = accounts.firstOrNull { it.productType == ProductType.ZIP_PAY }
        payAccount?.let {
            availableFundsTv.text =
                getString(
                    R.string.tap_and_zip_account_balance,
                    payAccount.balance.available.toDollarString()
                )
            infoIconIv.visibility =
                if (accounts.any { it.productType == ProductType.ZIP_MONEY }) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    /**
     * Only the disposable of the last subscription is returned; the other subscriptions are tied
     * to the lifecycle through lifecycleSubscribe.
     */
    private fun setupUiSubscriptions(): Disposable {
        // combineLatest waits until all three sources have emitted. The doOnNext runs before
        // distinctUntilChanged, so the content state is set and the loader is hidden even for
        // repeated identical triples that are not rendered again.
        Observables.combineLatest(
            tapAndZipViewModel.tapAndZipUIStateSubject,
            tapAndZipViewModel.tapAndZipNotificationState,
            tapAndZipViewModel.visibleAccounts.withoutErrors()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .delay { userVisibilityEvents.filter { it } }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                setupViewState(ViewState.CONTENT)
                showLoader(false)
            }
            .distinctUntilChanged()
            .lifecycleSubscribe(onError = { logNonFatalException(it) },
                onNext = { (uiState, notificationState, accounts) ->
                    setupStateUi(
                        cardState = uiState,
                        notificationState = notificationState,
                        account = accounts.firstOrNull { it.productType == ProductType.ZIP_PAY }
                            ?: throw zipMoneyNotsupportedForTapAndZip,
                    )
                })

        // Any new card state or accounts list clears both ignore flags, which are set while a lock
        // toggle is in flight and when the empty state is shown.
        Observables.combineLatest(
            tapAndZipViewModel.tapAndZipUIStateSubject,
            tapAndZipViewModel.visibleAccounts.withoutErrors(),
        ).lifecycleSubscribe(
            onNext = {
                tapAndZipViewModel.ignoreGooglePayDataObservable.set(false)
                tapAndZipViewModel.ignoreNotificationOnErrorState.set(false)
            })

        // The initial locked state is recorded only on the first visible emission, for the switch
        // filter in setupButtonSubscriptions. Setting isChecked here fires checkedChanges, which
        // is why that filter exists.
        tapAndZipViewModel.tapAndZipUIStateSubject
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .delay { userVisibilityEvents.filter { it } }
            .lifecycleSubscribe(
                onNext = { tapAndZipCardViewState ->
                    val isFrozen = tapAndZipCardViewState == TapAndZipCardViewState.CARD_LOCKED
                    if (firstTimeLoadingSwitch) {
                        firstTimeLoadingSwitch = false
                        cardIsLockedInitially.set(isFrozen)
                    }
                    freezeCardSwitch.isChecked = isFrozen
                })

        // The card number label shows the last four characters of the masked number, so "****
        // 1234" becomes the masked format with "1234". An EMPTY card, a null masked number or a
        // formatting failure falls back to the hidden label.
        tapAndZipViewModel.tapAndZipCardSubject
            .map(ZipPayCardSelector)
            .distinctUntilChanged()
            .lifecycleSubscribe(onNext = { card ->
                tapAndZipCardNumberTv.text =
                    if (card != VirtualCard.EMPTY) {
                        val cardNumbersLabel =
                            try {
                                card.maskedCardNumber?.takeLast(4)?.let {
                                    getString(R.string.tap_and_zip_card_masked, it)
                                }
                            } catch (exception: Exception) {
                                null
                            } ?: getString(R.string.tap_and_zip_card_number_hidden)
                        cardNumbersLabel
                    } else {
                        getString(R.string.tap_and_zip_card_number_hidden)
                    }
            })

        // canSetWalletDefault is read when wallet or default status changes; a change to that flag
        // alone does not redraw the wallet UI.
        return Observables.combineLatest(
            tapAndZipViewModel.cardInWalletObservable,
            tapAndZipViewModel.isCardDefaultRelay
        )
            .lifecycleSubscribe(onNext = { (inWallet, isDefault) ->
                setCardInWalletUi(cardInWallet = inWallet,
                    isDefault = isDefault,
                    canAddAsDefault = tapAndZipViewModel.canSetWalletDefault.get())
            })
    }

    private fun setupButtonSubscriptions() {
        // skipInitialValue drops the state the switch already has when the subscription starts, so
        // only later changes count as toggles.
        freezeCardSwitch.checkedChanges()
            .skipInitialValue()
            // Skips the first toggle that only reflects an initially locked card
            .filter {
                // Only the first change after subscribing is checked. If it turns the switch on
                // while the card was initially locked, it is the programmatic sync from the state
                // subscription, not a user tap.
                if (!hasConsumedSwitch) {
                    hasConsumedSwitch = true
                    if (it && cardIsLockedInitially.get()) {
                        return@filter false
                    }
                }

                true
            }
            // Skips the toggle caused by reverting the switch after a network error
            .filter {
                // compareAndSet consumes the flag set in the network-error branch below, so
                // exactly one change, the revert itself, is dropped.
                if (hasForcedBackAfterNetworkError.compareAndSet(true, false)) {
                    return@filter false
                } else {
                    hasForcedBackAfterNetworkError.set(false)
                }
                return@filter true
            }
            .delay { userVisibilityEvents.filter { it } }
            .observeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { logEvent(label = "Lock card", value = it) }
            .switchMap {
                // switchMap disposes an in-flight lock request when a newer toggle arrives. The
                // Google Pay data flag stays set until the error branch below or the next state
                // emission clears it.
                tapAndZipViewModel.ignoreGooglePayDataObservable.set(true)
                showLoader(true)
                tapAndZipViewModel.toggleFreezeCard(it)
            }
            .compositeApiSubscribe(identifier = "tapAndZipFreezeCardSwitch",
                onNext = {
                    tapAndZipViewModel.refreshCardsSubject.onNext(Unit)
                },
                onError = {
                    val ioError = it.convertToIOError()
                    if (ioError == IOResponse.NETWORK_ERROR) {
                        nav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.network_not_available_message))
                        hasForcedBackAfterNetworkError.set(true)
                        freezeCardSwitch.isChecked = !freezeCardSwitch.isChecked
                    } else {
                        // For other errors the switch is left as it is and a card refresh is
                        // requested, so the next state emission resets the switch to the server's
                        // value.
                        nav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.tap_and_zip_card_locked_error))
                        tapAndZipViewModel.refreshCardsSubject.onNext(Unit)
                    }
                    showLoader(false)
                    tapAndZipViewModel.ignoreGooglePayDataObservable.set(false)
                })

        // Each click emits the lazily built MFA handler, which verifyAnyAccountReference runs
        // against the mfa object.
        singleUseCardButton
            .trackedClicks(page = trackingPageName, label = "Single use card")
            .map { singleUseCardMfaVerificationHandler }
            .lifecycleSubscribe(verifyAnyAccountReference(mfa))

        addToWalletButton.throttleClicks()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                logEvent(label = "Add to Google Wallet")
                logMarketingEvent(MarketingEvent.TZ_ADD_TO_WALLET)
            }
            .let { pushProvision(it) }

        changePINButton.throttleClicks().lifecycleSubscribe(ManagePinClickHandler(this))

        // Shows the loader, takes only the first PIN URL result, and opens the PIN web page only
        // when the result is a success with a non-null URL. switchMap abandons an earlier pending
        // lookup if the flow is restarted.
        tapAndZipViewModel.startSetPinFlowSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                showLoader(true)
            }
            .switchMap {
                tapAndZipViewModel.getPinUrl.take(1)
            }
            .lifecycleSubscribe(onNext = {
                showLoader(false)
                val url = it.getOrNull()
                if (it.isSuccess && url != null) {
                    parentChildNav.fragmentSubject.onNext(
                        ZipBasicNativeWebFragment.getInstance(
                            url,
                            requireContext().getString(R.string.tap_and_zip_set_pin_title)
                        )
                    )
                } else {
                    nav.messageSnackbarSubject.onNext(
                        SnackbarMessage(
                            R.string.connection_error_title
                        )
                    )
                }
            })

        // A null default status counts as not default. If the card is not default and setting a
        // default is allowed, a default request is sent when a token reference exists and nothing
        // happens otherwise. In every other case Google Pay is opened, or its Play Store page if
        // the app is not installed.
        addedToGooglePayNotification.throttleClicks()
            .map { tapAndZipViewModel.isCardDefaultRelay.value == true }
            .observeOn(AndroidSchedulers.mainThread())
            .lifecycleSubscribe(onNext = {
                val activity = requireActivity() as AbstractActivity
                if (!it && tapAndZipViewModel.canSetWalletDefault.get()) {
                    tapAndZipViewModel.latestTokenReferenceId?.let { tokenReferenceId ->
                        tapAndZipViewModel.requestDefault(
                            tokenReferenceId,
                            activity,
                            10005
                        )
                    }
                } else {
                    if (activity.isGooglePayInstalled()) {
                        activity.launchGooglePayApp()
                    } else {
                        activity.visitGooglePayInPlayStore()
                    }
                }
            })

        // The PIN success is handled only while the web page fragment is on top, so the snackbar,
        // refresh and back stack pop follow the PIN page this screen opened.
        tapAndZipViewModel.cardPincodeSuccessSubject
            .lifecycleSubscribe(onNext = {
                if (parentChildNav.topFragmentClassRelay.value == ZipBasicNativeWebFragment::class) {
                    nav.messageSnackbarSubject.onNext(
                        SnackbarMessage(R.string.tap_and_zip_set_pin_success_message))
                    tapAndZipViewModel.refreshCardsSubject.onNext(Unit)
                    parentChildNav.popFullBackStackSubject.onNext(Unit)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful result for this request code restarts the set-PIN flow through
        // startSetPinFlowSubject.
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            tapAndZipViewModel.startSetPinFlowSubject.onNext(Unit)
        }
    }

    /**
     * Shared by the add-to-wallet button and the provision signal. Each trigger shows the loading
     * state and tokenizes once; switchMap drops an older tokenize when a new trigger arrives, and
     * doFinally restores the content state when the chain ends or is disposed.
     */
    private fun pushProvision(observable: Observable<Unit>): Disposable {
        return observable
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                setupViewState(ViewState.LOADING)
            }
            .switchMap {
                tapAndZipViewModel.tokenize().take(1)
            }
            .doFinally {
                setupViewState(ViewState.CONTENT)
            }
            .lifecycleSubscribe(
                onNext = { response ->
                    when (response) {
                        is ApiSuccess -> {
                            try {
                                // A missing push tokenize payload fails on !!, and that failure is
                                // caught and reported like any other push error.
                                tapAndZipViewModel.pushProvision(
                                    response.data.pushTokenizeRequestData!!, requireActivity())
                            } catch (throwable: Throwable) {
                                showPushError(throwable)
                            }
                        }
                        is ApiError -> {
                            showPushError(response.throwable)
                        }
                    }
                },
                onError = {
                    if (it is TapAndZipNoActiveWalletException) {
                        // Having no active wallet leads to wallet creation instead of an error
                        // message. The activity is passed through a WeakReference so the call does
                        // not keep it strongly reachable.
                        tapAndZipViewModel.createWallet(WeakReference(requireActivity()))
                    } else {
                        showPushError(it)
                    }
                })
    }

    private fun showPushError(throwable: Throwable) {
        // Network errors only show a snackbar. Other failures are also logged as non-fatal, and
        // both paths return the view to content.
        val ioError = throwable.convertToIOError()
        if (ioError == IOResponse.NETWORK_ERROR) {
            nav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.network_not_available_message))
        } else {
            logNonFatalException(throwable)
            nav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.fallback_error_message))
        }
        setupViewState(ViewState.CONTENT)
    }

    /**
     * Set once the first switch change has been checked, so the initial-lock filter applies only
     * to that first change.
     */
    private var hasConsumedSwitch: Boolean = false
    /**
     * Set on the first visible UI state and read by the switch filter to recognise the
     * programmatic sync of a locked card.
     */
    private var cardIsLockedInitially = AtomicBoolean(false)
    /**
     * True until the first visible UI state has been recorded into cardIsLockedInitially.
     */
    private var firstTimeLoadingSwitch = true
    /**
     * True between a network-error revert of the switch and the change that revert emits.
     */
    private var hasForcedBackAfterNetworkError = AtomicBoolean(false)

    private fun showLoader(
        show: Boolean
    ) {
        // Showing posts a loading message built with true and 0; hiding posts the shared dismiss
        // message.
        if (show) {
            nav.loadingIndicatorSubject.onNext(
                LoadingIndicatorMessage(
                    true,
                    0
                )
            )
        } else {
            nav.loadingIndicatorSubject.onNext(
                dismissLoadingIndicatorMessage
            )
        }
    }
}
