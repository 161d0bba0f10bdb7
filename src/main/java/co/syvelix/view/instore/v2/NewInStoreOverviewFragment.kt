/*
 * Shows the in-store payment screen: a stack of account cards with loading, content, empty and
 * error states, wired to event subjects held in the shared NewInStoreViewModel. Views are built by
 * the NewInStoreOverviewUIImpl delegate in createView, and the adapter and touch listener push
 * card events into the view model's subjects, which onStart subscribes to for navigation, dialogs
 * and analytics. Generating a payment code fetches a checkout token, stores it in the view model,
 * emits into that product's polling subject and starts a per-second expiry timer that fetches a
 * fresh token when it ends. onResume turns those polling emissions into order-status polling.
 * Camera access for the QR screen goes through PermissionsDispatcher's generated methods.
 */
package co.syvelix.view.instore.v2

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.pojo.common.dismissSnackbarMessage
import co.syvelix.data.model.pojo.instore.InStoreModel
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.checkout.instore.InStoreCheckoutOrderResponse
import co.syvelix.data.model.service.checkout.instore.InstoreCheckoutOrderRequest
import co.syvelix.data.model.service.instore.CheckoutTokenRequest
import co.syvelix.data.model.service.wallet.UnlockEligibility
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.data.preferences.AppPreferences
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.CheckoutRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.di.AuthManager
import co.syvelix.util.UnsupportedAccountTypeException
import co.syvelix.util.ZipLogger
import co.syvelix.util.dial
import co.syvelix.util.isNetworkDisconnected
import co.syvelix.util.logEvent
import co.syvelix.util.nowInMillis
import co.syvelix.util.throttle
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.InfoDialogCallback
import co.syvelix.view.common.InfoDialogFragment
import co.syvelix.view.common.InfoDialogModel
import co.syvelix.view.common.OCRWebFragmentNavEvent
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.ViewStateManager
import co.syvelix.view.common.widgets.custom.StackCardLayoutManager
import co.syvelix.view.instore.v2.barcode.FullScreenBarcodeFragment
import co.syvelix.view.instore.v2.card.InstoreStackCardAdapter
import co.syvelix.view.instore.v2.qr.QrFragment
import co.syvelix.view.main.MainViewModel

import com.google.android.material.appbar.MaterialToolbar
import com.jakewharton.rxbinding3.appcompat.itemClicks
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import com.jakewharton.rxbinding3.view.detaches
import com.uber.autodispose.autoDisposable
import com.wang.avi.AVLoadingIndicatorView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.textResource
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * Displays the Overview Info of Instore
 */
@RuntimePermissions
class NewInStoreOverviewFragment : AbstractFragment(),
    NewInStoreOverviewUI,
    ViewStateManager,
    ZipLogger {

    override val shouldProtectScreen = true
    override val shouldHideBottomBar = true
    private val walletRepository: WalletRepository by inject()
    /**
     * Internal rather than private, so other code in the module can reach it; in this class it is
     * used only by getBarcodeToken.
     */
    internal val checkoutRepository: CheckoutRepository by inject()
    private val authManager: AuthManager by inject()
    /**
     * Koin's sharedViewModel scopes this to the host activity, so the subjects, tokens, timers and
     * polling state kept there outlive this fragment's view and are shared with other fragments of
     * that activity.
     */
    internal val newInStoreViewModel: NewInStoreViewModel by sharedViewModel()
    private val mainViewModel: MainViewModel by sharedViewModel()

    /**
     * Both getters re-cast on every access and throw if the RecyclerView has no manager or adapter
     * of these types, so they are usable only after onViewCreated has set them.
     */
    private val layoutManager get() = cardsRecyclerView.layoutManager as StackCardLayoutManager
    private val accountAdapter get() = cardsRecyclerView.adapter as InstoreStackCardAdapter

    /**
     * Chooses LOADING or CONTENT on each wallet refresh: true until the first account list
     * arrives, and set back to true by the retry button so the next refresh shows the spinner
     * again.
     */
    private var firstTimeLoading = true
    /**
     * Keeps at most one indefinite network snackbar up; set when the timer detects no network,
     * cleared when the network returns or the screen becomes invisible.
     */
    private var isNetworkSnackBarDisplayed = false

    private val uiDelegate = NewInStoreOverviewUIImpl()
    override val trackingPageName = "instore"

    /**
     * The delegate builds the whole view tree here, and every view property at the end of the
     * class reads from that delegate, so none of them work before this call.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Toolbar menu clicks open the help screen; throttle drops rapid repeated taps so only one
        // help fragment is pushed.
        toolbar.itemClicks().throttle().lifecycleSubscribe {
            parentChildNav.fragmentSubject.onNext(NewInstoreHelpFragment.newInstance())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cardsRecyclerView.apply {
            // The stack manager is configured for two stacked cards, which is why the swipe and
            // tap handling below only reacts to position 1 when two cards exist.
            val layoutManager = StackCardLayoutManager(requiredNumberOfStackedCards = 2)
            overScrollMode = View.OVER_SCROLL_NEVER
            this.layoutManager = layoutManager
            // The adapter receives the view model's subjects directly, so buttons on a card emit
            // into the same streams this fragment subscribes to in onStart.
            adapter = InstoreStackCardAdapter(
                newInStoreViewModel.fullScreenBarcodeSubject,
                newInStoreViewModel.clickOnCardSubject,
                newInStoreViewModel.clickSubjectMakeAdditionalPayment,
                newInStoreViewModel.generateBarcodeButtonClickSubject,
                newInStoreViewModel.errorSubject,
                newInStoreViewModel.clickQrButtonSubject,
                newInStoreViewModel.verifyIdentityNavSubject,
                newInStoreViewModel.startBarcodePollingSubject
            )
            addOnItemTouchListener(
                RecyclerViewItemTouchListener(
                    requireContext(),
                    object : RecyclerViewItemTouchListener.ItemTouchCallback {
                        // Acts only when two cards exist and the lower card (position 1) is
                        // swiped: UP moves it on top and leaves only child 1 visible to
                        // accessibility, DOWN returns it and makes all children accessible again;
                        // other positions and single-card stacks are ignored.
                        override fun onSwipe(
                            position: Int,
                            direction: RecyclerViewItemTouchListener.Direction,
                            velocityX: Float,
                            velocityY: Float
                        ) {
                            val manager = this@NewInStoreOverviewFragment.layoutManager
                            if (manager.existTwoCards && position == 1) {
                                when (direction) {
                                    RecyclerViewItemTouchListener.Direction.UP -> {
                                        manager.moveToTop(velocityY)
                                        setCardImportantForAccessibility(1)
                                    }
                                    RecyclerViewItemTouchListener.Direction.DOWN -> {
                                        manager.moveToBottom(velocityY)
                                        setCardImportantForAccessibility()
                                    }
                                }
                            }
                        }

                        // Taps feed the same clickOnCardSubject the adapter uses; the handler in
                        // onStart filters it down to position 1 with two cards.
                        override fun onTap(position: Int) {
                            newInStoreViewModel.clickOnCardSubject.onNext(position)
                        }

                        override fun onScroll(position: Int, direction: RecyclerViewItemTouchListener.Direction) {
                            // unused
                        }
                    }
                )
            )
        }
        // Starts in LOADING so the spinner and placeholder show until the view model emits its
        // first view state.
        setupViewState(ViewState.LOADING)
        // clearInstoreStateSubject fires from both the toolbar back arrow and the nav back-press
        // subject, so both paths reset the stack and stop processing.
        newInStoreViewModel.clearInstoreStateSubject.lifecycleSubscribe {
            handleBackpress()
        }
    }

    @SuppressWarnings("TooGenericExceptionCaught")
    private fun setCardImportantForAccessibility(onlyIncludedPosition: Int? = null) {
        try {
            (0 until layoutManager.childCount).forEach {
                layoutManager.getChildAt(it)?.importantForAccessibility =
                    if (onlyIncludedPosition == null || it == onlyIncludedPosition) {
                        View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                    } else {
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                    }
            }
        } catch (e: Exception) {
            // Casting to stack card layout manager may fail if list is empty
        }
    }

    private fun dismissErrorMessage() {
        nav.messageSnackbarSubject.onNext(dismissSnackbarMessage)
    }
    /**
     * Moves the top card back into the stack before the view model stops processing, leaving the
     * screen in its default layout.
     */
    private fun handleBackpress() {
        layoutManager.moveToBottom()
        newInStoreViewModel.stopProcessing()
    }

    @SuppressLint("CheckResult")
    @Suppress("ComplexMethod", "LongMethod")
    override fun onStart() {
        super.onStart()

        // The activity handles back first, then the clear signal resets this screen's stack and
        // processing through the subscriber in onViewCreated.
        toolbar.navigationClicks().lifecycleSubscribe {
            (requireActivity() as AbstractActivity).onBackPressed()
            newInStoreViewModel.clearInstoreStateSubject.onNext(Unit)
        }
        // Only true values from the nav back-press subject trigger the reset.
        nav.clickSubjectInstoreBackPress.filter { it }
            .lifecycleSubscribe {
                newInStoreViewModel.clearInstoreStateSubject.onNext(Unit)
            }

        // The value is a pair of show flag and dialog; after showing, (false, null) is emitted
        // into the same subject so the request is consumed, and that emission re-enters this
        // subscriber and is skipped by the first check.
        newInStoreViewModel.shouldShowConfirmationDialogFragment.lifecycleSubscribe {
            if (it.first) {
                it.second?.let { fragment ->
                    parentChildNav.dialogFragmentSubject.onNext(fragment)
                }
                newInStoreViewModel.shouldShowConfirmationDialogFragment.onNext(Pair(false, null))
            }
        }

        // Any error on this subject shows the generic network snackbar, whatever the error is.
        newInStoreViewModel.errorSubject.lifecycleSubscribe {
            nav.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.snackbar_network_error_message)
            )
        }

        // Wallet streams are subscribed only for a logged-in user; otherwise the screen keeps the
        // state set so far.
        if (authManager.isLoggedIn()) {
            // delay with a selector holds each refresh until userVisibilityEvents next emits true,
            // so refreshes that arrive while the screen is hidden take effect when it becomes
            // visible.
            walletRepository.refreshRelay
                .delay {
                    userVisibilityEvents.filter { it }
                }
                .lifecycleSubscribe {
                    // the loading indicator is only shown on the first load
                    if (firstTimeLoading) {
                        newInStoreViewModel.viewState.onNext(ViewState.LOADING)
                    } else {
                        newInStoreViewModel.viewState.onNext(ViewState.CONTENT)
                    }
                }

            // Account lists are delayed by visibility the same way; the first list clears
            // firstTimeLoading, so later refreshes switch to CONTENT instead of the spinner.
            walletRepository.visibleAccounts
                .delay {
                    userVisibilityEvents.filter { it }
                }
                .apiSubscribe(onNext = { accountList ->
                    if (firstTimeLoading) {
                        firstTimeLoading = false
                    }
                    newInStoreViewModel.setAccounts(accountList)

                    accountList.forEach { account ->
                        val showUnlockTile =
                            if (account.isLocked)
                                (account.unlockEligibility
                                    .blockingFirst() as? ApiSuccess<UnlockEligibility>)?.data?.canUnlock
                                    ?: false
                            else false

                        // showUnlockTile is true only for a locked account whose unlockEligibility
                        // first value is ApiSuccess with canUnlock true; a non-success result or
                        // null data gives false. Unlockable locked accounts log "ocr_nfd_tile",
                        // other locked accounts log "nfd_tile", and unlocked accounts log nothing.
                        when {
                            showUnlockTile -> {
                                logEvent(
                                    action = "view",
                                    account = account.productType.trackingName,
                                    label = "ocr_nfd_tile"
                                )
                            }
                            account.isLocked ->
                                logEvent(
                                    action = "view",
                                    account = account.productType.trackingName,
                                    label = "nfd_tile"
                                )
                        }
                    }
                }) {
                    // The error handler updates the empty-state view and its result is kept on the
                    // view model as accountsError.
                    newInStoreViewModel.accountsError = emptyStateViewUI.handleError(it)
                }
        }

        // doOnNext runs before the subscriber, so firstTimeLoading is already true when onRetry
        // triggers the next refresh and the spinner shows again.
        emptyStateViewUI.retryButton.trackedClicks(label = "retry_clicked")
            .doOnNext {
                firstTimeLoading = true
            }
            .lifecycleSubscribe {
                newInStoreViewModel.onRetry()
            }

        // The accessibility update runs before throttle, so every qualifying tap updates
        // accessibility while only the throttled ones relayout the cards.
        newInStoreViewModel.clickOnCardSubject
            .filter { layoutManager.existTwoCards && it == 1 }
            .doOnNext { index ->
                setCardImportantForAccessibility(index)
            }
            .throttle()
            .lifecycleSubscribe {
                // After the filter the touched position is always 1, bringing the lower card to
                // the top.
                layoutManager.layoutCardPositions(
                    touchedTopPosition = it
                )
            }

        newInStoreViewModel.accounts.lifecycleSubscribe {
            accountAdapter.submitData(it)
        }

        // distinctUntilChanged skips repeated identical states, such as CONTENT emitted on every
        // refresh after the first load.
        newInStoreViewModel.viewState.distinctUntilChanged().lifecycleSubscribe {
            setupViewState(it)
        }

        // Opens the full-screen barcode for the emitted value, with throttle stopping double taps
        // from pushing two fragments.
        newInStoreViewModel.fullScreenBarcodeSubject.throttle().lifecycleSubscribe {
            parentChildNav.fragmentSubject.onNext(FullScreenBarcodeFragment.newInstance(it))
        }

        // Opens the product web view in additional-payment mode for the emitted value.
        newInStoreViewModel.clickSubjectMakeAdditionalPayment.lifecycleSubscribe {
            nav.productWebViewNavigationSubject.onNext(
                WebViewNavParams(it, WebViewNavItemType.ADDITIONAL_PAYMENT)
            )
        }

        // A one-second throttle stops double taps from requesting two tokens, and results are
        // observed on the main thread because they open dialogs or start polling.
        newInStoreViewModel.generateBarcodeButtonClickSubject
            .throttle(duration = 1, timeUnit = TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { account ->
                logEvent(label = "Generate payment code", action = account.productType.trackingName)
            }
            .lifecycleSubscribe {
                // if tap and zip is enabled show the tap and zip selection dialog
                if (it.productType == ProductType.ZIP_PAY && mainViewModel.tapAndZipEnabled) {
                    parentChildNav.dialogFragmentSubject.onNext(
                        PaymentSelectorDialogFragment.getInstance(it)
                    )
                } else {
                    newInStoreViewModel.startBarcodePollingSubject.onNext(it)
                }
            }

        // Fed both from the generate-code branch above and directly by the adapter; every value
        // fetches a new checkout token.
        newInStoreViewModel.startBarcodePollingSubject
            .lifecycleSubscribe { getBarcodeToken(it) }

        // Logs "ocr_nfd_tile" with the product's tracking name but no action, then runs the OCR
        // navigation event with this fragment.
        newInStoreViewModel.verifyIdentityNavSubject
            .throttle()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { account ->
                logEvent(
                    account = account.productType.trackingName,
                    label = "ocr_nfd_tile"
                )
            }
            .lifecycleSubscribe { OCRWebFragmentNavEvent(account = it).action(this) }

        // A one-second throttle, then tracking with label "qr_button" and the product's tracking
        // name as action, then launchQr with the emitted product type.
        newInStoreViewModel.clickQrButtonSubject
            .throttle(duration = 1, timeUnit = TimeUnit.SECONDS)
            .track(
                label = { "qr_button" },
                action = { productType -> productType.trackingName }
            )
            .lifecycleSubscribe(::launchQr)

        // When the screen becomes invisible, the snackbar flag is reset and any message dismissed,
        // so the timer can show a network snackbar again after return.
        userVisibilityEvents.filter { !it }
            .throttle().lifecycleSubscribe {
                isNetworkSnackBarDisplayed = false
                dismissErrorMessage()
            }

        // The prompt is shown only if it has not been seen and the user has no activated card; the
        // seen flag is set only on the path that shows it, so users with an activated card are
        // checked again on later events.
        mainViewModel.tapAndZipEnabledSuccessEvent.delay {
            userVisibilityEvents.filter { it }
        }.lifecycleSubscribe {
            if (!UserPreferences.hasSeenInstoreTapAndZipDialog) {
                val creditAvailable = UserPreferences.hasActivatedCard
                if (!creditAvailable) {
                    showInstoreTapAndZipPrompt()
                    UserPreferences.hasSeenInstoreTapAndZipDialog = true
                }
            }
        }
    }

    /**
     * Builds the info dialog from string resources and shows it through nav with dialogCallback,
     * whose three actions all do nothing.
     */
    private fun showInstoreTapAndZipPrompt() {
        val infoDialogModel = InfoDialogModel(
            emoji = "\uD83D\uDC4B",
            title = requireContext().getString(R.string.tap_and_zip_instore_dialog_title),
            body = requireContext().getString(R.string.tap_and_zip_instore_dialog_body),
            primaryButtonText = requireContext().getString(R.string.tap_and_zip_instore_primary_button_text),
            secondaryButtonText = requireContext().getString(R.string.tap_and_zip_instore_secondary_button_text),
            trackingPageName = "instore"
        )
        nav.dialogFragmentSubject.onNext(InfoDialogFragment.newInstance(infoDialogModel, dialogCallback))
    }

    /**
     * The placeholder is visible in every state except CONTENT; LOADING leaves the toolbar as it
     * is, while the other three states make it visible.
     */
    override fun setupViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING -> {
                emptyStateViewUI.viewStateViewContainer.visibility = View.GONE
                loadingIndicator.visibility = View.VISIBLE
                cardsRecyclerView.visibility = View.GONE
                placeHolderView.visibility = View.VISIBLE
            }
            ViewState.CONTENT -> {
                // Show recyclerView and hide others views
                loadingIndicator.visibility = View.GONE
                emptyStateViewUI.viewStateViewContainer.visibility = View.GONE
                placeHolderView.visibility = View.GONE
                toolbar.visibility = View.VISIBLE
                cardsRecyclerView.visibility = View.VISIBLE
            }

            ViewState.EMPTY_STATE -> {
                // Hide the recyclerView and show the placeholder
                // behind the empty state message
                cardsRecyclerView.visibility = View.GONE
                placeHolderView.visibility = View.VISIBLE
                loadingIndicator.visibility = View.GONE
                toolbar.visibility = View.VISIBLE

                emptyStateViewUI.apply {
                    viewStateViewContainer.visibility = View.VISIBLE
                    retryButton.visibility = View.GONE
                    titleTV.textResource = R.string.no_account_title_instore
                    contentTV.textResource = R.string.no_account_message_instore
                    // The previous click subscription is disposed before replacing it, so showing
                    // EMPTY_STATE repeatedly does not stack dial handlers; each new one also ends
                    // once the container detaches.
                    contentClickDisposable.dispose()
                    contentClickDisposable = contentTV.throttleClicks()
                        .autoDisposable(viewStateViewContainer.detaches().take(1).ignoreElements())
                        .subscribe {
                            // Tapping the message dials the customer care number from resources.
                            requireContext().dial(requireContext().getString(R.string.customer_care_phone))
                        }

                    val textView = emptyStateViewUI.contentTV
                    // The content text set just above is replaced here by the two message strings
                    // joined together.
                    SpannableStringBuilder().apply {
                        append(requireContext().getString(R.string.no_account_message_instore))
                        object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                textView.movementMethod = LinkMovementMethod.getInstance()
                            }
                        }.onClick(contentTV)
                        append(requireContext().getString(R.string.no_account_message_instore_2))
                        textView.text = SpannedString(this)
                    }
                }
            }

            // Only this state shows the retry button; title and content are left as the error
            // handler set them.
            ViewState.ERROR_STATE -> {
                // Hide the recyclerView
                // We show then placeholder here to show a full
                // error screen
                cardsRecyclerView.visibility = View.GONE
                placeHolderView.visibility = View.VISIBLE
                loadingIndicator.visibility = View.GONE
                toolbar.visibility = View.VISIBLE

                emptyStateViewUI.apply {
                    viewStateViewContainer.visibility = View.VISIBLE
                    retryButton.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Request code for the app settings screen; the QR navigation
     * is retried when it returns.
     */
    val APP_SETTINGS_RC = 1

    /**
     * Any result for APP_SETTINGS_RC, whatever its resultCode, retries the last QR request, so the
     * camera permission check runs again after the user returns from settings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == APP_SETTINGS_RC) {
            newInStoreViewModel.latestQrNavigationProductType?.let(::launchQr)
        }
    }

    /**
     * Stores the product type first so onActivityResult can retry it, then calls the
     * PermissionsDispatcher-generated wrapper, which runs handleQrNavigation only once CAMERA is
     * granted.
     */
    internal fun launchQr(productType: ProductType) {
        newInStoreViewModel.latestQrNavigationProductType = productType
        handleQrNavigationWithPermissionCheck(productType)
    }

    /**
     * Called by the generated permission wrapper after CAMERA is granted; logs the event and
     * pushes the QR fragment for the product.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun handleQrNavigation(productType: ProductType) {
        logEvent(label = "QR Code")
        QrFragment.newInstance(productType = productType).let(parentChildNav.fragmentSubject::onNext)
    }

    /**
     * Marks that the rationale was just shown. Example: rationale shown (true), user denies with
     * never-ask, the never-ask callback skips its dialog once and resets to false; a later denial
     * then shows the settings dialog.
     */
    private var isAfterRationaleDialogShown: Boolean = false

    /**
     * Shows the never-ask dialog unless the denial came straight after the rationale, in which
     * case it only clears the flag.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onCameraPermissionNeverAskAgain() {
        if (!isAfterRationaleDialogShown) {
            showCameraPermissionNeverAskAgainDialog()
        } else {
            isAfterRationaleDialogShown = false
        }
    }

    /**
     * Shows the rationale with the pending request, then sets the flag read by the never-ask
     * callback.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    fun onCameraPermissionShowRationale(request: PermissionRequest) {
        showCameraPermissionRationale(request)
        isAfterRationaleDialogShown = true
    }

    /**
     * Forwards the result to the generated PermissionsDispatcher extension, which calls the
     * annotated camera methods.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Each time the fragment is shown, the in-store help is recorded as seen if it was not
     * already.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && !AppPreferences.hasSeenInstoreHelp) {
            AppPreferences.hasSeenInstoreHelp = true
        }
    }
    /**
     * Builds a token request from the consumer id, the device ANDROID_ID and the session id, and
     * adds it to that product's composite disposable; errors go to BarcodeTokenErrorHandler and
     * the subscription lasts until ON_DESTROY.
     */
    internal fun getBarcodeToken(account: InStoreModel) {
        val tokenRequest = CheckoutTokenRequest(
            consumerId = account.account.consumerId,
            deviceToken = Settings.Secure.getString(ZipApp.context.contentResolver, Settings.Secure.ANDROID_ID),
            sessionId = account.sessionId
        )
        newInStoreViewModel
            .getCompositeDisposable(account.productType) +=
                checkoutRepository.getCheckoutToken(tokenRequest)
                    .throttle()
                    .apiSubscribe(onNext = {
                        newInStoreViewModel.apply {
                            updateToken(it, account.productType)
                            // Clearing after storing the token and before setupBarcodeTimer
                            // disposes the old timer and polling for this product while keeping
                            // the new timer; clearing after setupBarcodeTimer would dispose the
                            // timer just added.
                            getCompositeDisposable(account.productType).clear()
                            // Reset with each new token; onPause sets it to the current time.
                            lastPollingTimestamp = null
                            // Only ZIP_PAY and ZIP_MONEY have polling subjects; any other product
                            // type throws UnsupportedAccountTypeException inside this callback.
                            when (account.productType) {
                                ProductType.ZIP_PAY -> payPollingBehaviorSubject
                                ProductType.ZIP_MONEY -> moneyPollingBehaviorSubject
                                else -> throw UnsupportedAccountTypeException()
                            }.onNext(true to account)
                            setupBarcodeTimer(account)
                        }
                    }, subscribeUntil = Lifecycle.Event.ON_DESTROY,
                        onError = BarcodeTokenErrorHandler(this, account))
    }

    @SuppressLint("CheckResult")
    private fun setupBarcodeTimer(account: InStoreModel) {
        // the timer completes one second before the barcode expires and then requests a new token
        val expireTime = account.expiryTime - 1
        // The timer joins the product's composite, so the clear in the next successful token fetch
        // stops it.
        newInStoreViewModel.getCompositeDisposable(account.productType).plusAssign(
            Observable.interval(1, TimeUnit.SECONDS)
                .takeUntil {
                    it == expireTime
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // The countdown and token refresh run before the visibility delay, so they
                    // continue while the screen is hidden; only the network check below waits for
                    // visibility.
                    newInStoreViewModel.updateTimer(
                        productType = account.productType,
                        newTimer = expireTime - it
                    )
                }
                .doOnComplete {
                    getBarcodeToken(account)
                }.delay { userVisibilityEvents.filter { it } }
                .throttle(3, TimeUnit.SECONDS)
                .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) {
                    // Checked at most once per three-second window: a lost network shows one
                    // snackbar built with Integer.MAX_VALUE, and a restored network dismisses it.
                    if (isNetworkDisconnected() && !isNetworkSnackBarDisplayed) {
                        isNetworkSnackBarDisplayed = true
                        nav.messageSnackbarSubject.onNext(
                            SnackbarMessage(R.string.snackbar_network_error_message, true, Integer.MAX_VALUE)
                        )
                    } else if (!isNetworkDisconnected() && isNetworkSnackBarDisplayed) {
                        isNetworkSnackBarDisplayed = false
                        dismissErrorMessage()
                    }
                }
        )
    }

    /**
     * Builds the order request with an empty session id when none is set, checks immediately via
     * startWith and then one second after each next-check signal, and stops when the product is no
     * longer polling; the item that fails the check still goes through flatMap once.
     */
    private fun startPayOrderPolling(inStoreModel: InStoreModel) {
        newInStoreViewModel.run {
            val productType = inStoreModel.productType
            val checkoutOrderRequest = InstoreCheckoutOrderRequest(
                consumerId = inStoreModel.account.consumerId,
                sessionId = inStoreModel.sessionId.orEmpty()
            )
            getCompositeDisposable(productType).plusAssign(
                getNextOrderCheckObservable(productType)
                    .startWith(Unit)
                    .delay(1, TimeUnit.SECONDS)
                    .takeUntil { !isPolling(productType) }
                    .flatMap(NewInStoreOverviewFragmentStartPayOrderPolling1(checkoutOrderRequest, this@NewInStoreOverviewFragment, inStoreModel))
                    .apiSubscribe(
                        subscribeUntil = Lifecycle.Event.ON_PAUSE,
                        onNext = NewInStoreOverviewFragmentStartPayOrderPolling2(this, productType, this@NewInStoreOverviewFragment, inStoreModel),
                        onError = { stopProcessing(productType) }
                    )
            )
        }
    }

    @SuppressWarnings("LongMethod")
    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()

        // Both products' polling subjects feed one subscriber; an emission with an account and
        // shouldPoll true starts order polling for that account.
        Observable.merge(
            newInStoreViewModel.payPollingBehaviorSubject,
            newInStoreViewModel.moneyPollingBehaviorSubject
        ).lifecycleSubscribe {
            it.inStoreModel?.let { account ->
                val shouldPoll = it.shouldPoll
                if (shouldPoll) {
                    startPayOrderPolling(account)
                }
            }
        }
    }

    /**
     * True only for DECLINED; every other status gives false.
     */
    internal fun isOrderDeclined(statusResponse: InStoreCheckoutOrderResponse.OrderStatus): Boolean {
        return when (statusResponse) {
            InStoreCheckoutOrderResponse.OrderStatus.DECLINED -> {
                true
            }
            else -> false
        }
    }

    override fun onPause() {
        super.onPause()
        // Records when the fragment paused; getBarcodeToken resets this to null.
        newInStoreViewModel.lastPollingTimestamp = nowInMillis
    }

    /**
     * Callback for the tap-and-zip prompt; all three actions do nothing.
     */
    private val dialogCallback : InfoDialogCallback by lazy {
        object : InfoDialogCallback {
            override fun primaryAction() = Unit

            override fun secondaryAction() = Unit

            override fun clickableTextAction() = Unit
        }
    }

    override fun createView(ui: AnkoContext<NewInStoreOverviewFragment>): View =
        uiDelegate.createView(ui)

    /**
     * Each view property forwards to uiDelegate and is valid only after createView has built the
     * layout.
     */
    override val cardsRecyclerView: RecyclerView
        get() = uiDelegate.cardsRecyclerView
    override val emptyStateViewUI: NewInstoreEmptyStateViewUI
        get() = uiDelegate.emptyStateViewUI
    override val loadingIndicator: AVLoadingIndicatorView
        get() = uiDelegate.loadingIndicator
    override val placeHolderView: FrameLayout
        get() = uiDelegate.placeHolderView
    override val rootLayout: ConstraintLayout
        get() = uiDelegate.rootLayout
    override val toolbar: MaterialToolbar
        get() = uiDelegate.toolbar
}
