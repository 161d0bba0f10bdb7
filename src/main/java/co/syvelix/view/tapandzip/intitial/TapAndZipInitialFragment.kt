/*
 * Shows the card screen for users whose card is not yet set up, and routes them either to a
 * sign-up flow or to card activation. Account results and content models from a view model shared
 * with the host activity feed the tile state and the benefits list. Button clicks and an
 * activation deeplink all read one snapshot of the visible accounts. handleActivationLogic then
 * checks that account and either shows a blocking dialog (arrears, locked, identity check) or
 * pushes the repayments screen. Subscriptions are registered in onViewCreated, and onStart
 * switches the view to CONTENT.
 */
package co.syvelix.view.tapandzip.intitial

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.pojo.tapandzip.TapAndZipBeforeActivationContentModel
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.data
import co.syvelix.data.model.service.isSuccess
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.UnlockEligibilityManager
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.util.logNonFatalException
import co.syvelix.view.common.InfoDialogCallback
import co.syvelix.view.common.InfoDialogFragment
import co.syvelix.view.common.InfoDialogModel
import co.syvelix.view.common.OCRWebFragmentNavEvent
import co.syvelix.view.common.SimpleInfoDialogCallback
import co.syvelix.view.common.toDollarString
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.ViewStateManager
import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.containsRoute
import co.syvelix.view.mfa.NoAccountMfaThrowable
import co.syvelix.view.tapandzip.AbstractTapAndZipFragment
import co.syvelix.view.tapandzip.TapAndZipFragment
import co.syvelix.view.tapandzip.TapAndZipViewModel
import co.syvelix.view.tapandzip.repayments.TapAndZipRepaymentsFragment
import co.syvelix.view.tapandzip.widget.TapAndZipBenefitsItemModel
import co.syvelix.view.tapandzip.widget.TapAndZipBenefitsListAdapter
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables

import java.net.ConnectException

import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Kotlin interface delegation gives this class the views used below (createCardButton,
 * signUpButton, singleUseCardButton, benefitsListRv) and createView through the TapAndZipInitialUi
 * implementation.
 */
class TapAndZipInitialFragment :
    AbstractTapAndZipFragment<TapAndZipInitialFragment>(),
    TapAndZipFragment,
    TapAndZipInitialUi by TapAndZipInitialUiImpl(),
    ViewStateManager {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so the deeplink relay and account
     * streams are the same instances other fragments of that activity see.
     */
    private val tapAndZipViewModel by sharedViewModel<TapAndZipViewModel>()

    /**
     * Each callback is reassigned every time its dialog is built, so it refers to the most
     * recently shown dialog of that kind; reading one before its dialog is first built throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callCustomerServiceCallback: InfoDialogCallback
    private lateinit var arrearsCallback: InfoDialogCallback
    private lateinit var identityVerificationCallback: InfoDialogCallback

    /**
     * Both tracking values are passed to trackedClicks for every button on this screen.
     */
    override val trackingPageName = "cards"
    override val trackingValueName = "not_provisioned"

    /**
     * Built once, on first use, and then reused for every single-use-card click, which is passed
     * to mfa::verifyAnyAccount.
     */
    private val singleUseCardMfaVerificationHandler: MFAVerificationHandler by lazy {
        object : MFAVerificationHandler {
            override fun onVerified(productType: ProductType?) {
                showSingleCardGenerationExperience()
            }

            /**
             * Maps the failure to a message: NoAccountMfaThrowable gives the no-account text,
             * ConnectException gives the network text, and anything else, including a null
             * throwable, gives the generic error.
             */
            override fun onError(throwable: Throwable?) {
                nav
                    .messageSnackbarSubject
                    .onNext(
                        SnackbarMessage(
                            when (throwable) {
                                is NoAccountMfaThrowable -> R.string.shop_anywhere_no_account_error
                                is ConnectException -> R.string.shop_anywhere_pay_now_network_message
                                else -> R.string.shop_anywhere_pay_now_generic_error
                            }
                        )
                    )

                // The safe call means a null throwable still shows the snackbar but logs nothing.
                throwable?.logNonFatalException()
            }

            override fun onCheckCompleted() {
                // We don't need to do anything
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(AnkoContext.create(requireContext(), this))

    /**
     * The UI, button and deeplink subscriptions must exist before the view model's content setup
     * runs, so they can react to whatever it emits.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUiSubscriptions()
        setupButtonSubscriptions()
        setupDeeplinkSubscription()
        tapAndZipViewModel.setupOptimizelyABContent()
    }

    override fun onStart() {
        super.onStart()

        // combineLatest emits only after each of the three streams has emitted at least once, so
        // the screen stays out of CONTENT until the card, the account list and the content are all
        // available.
        lifecycleSubscribe(
            Observables.combineLatest(
                tapAndZipViewModel.tapAndZipCardSubject,
                tapAndZipViewModel
                    .visibleAccounts
                    .withoutErrors(),
                tapAndZipViewModel.tapAndZipContentSubject
            )
        ) {
            setupViewState(ViewState.CONTENT)
        }
    }

    /**
     * Runs on every emission of either stream once both have emitted; results that are not a
     * success are ignored, leaving the previous tile and list in place.
     */
    private fun setupUiSubscriptions(): Disposable =
        lifecycleSubscribe(
            Observables.combineLatest(
                tapAndZipViewModel.visibleAccounts,
                tapAndZipViewModel.tapAndZipBeforeActivationSubject
            )
        ) { (result, contentModel) ->
            if (result.isSuccess()) {
                // The non-null assertion relies on a successful result always carrying data.
                val accounts = result.data!!
                val hasZMAccount = accounts.any { it.productType == ProductType.ZIP_MONEY }
                val hasZPAccount = accounts.any { it.productType == ProductType.ZIP_PAY }
                // Example: accounts [ZIP_MONEY] give true; [ZIP_MONEY, ZIP_PAY] give false; an
                // empty list gives false.
                val isZipMoneyOnly = hasZMAccount && !hasZPAccount

                setupTileState(
                    isZipMoneyOnly,
                    contentModel
                )

                // A fresh adapter is created on each emission rather than updating the existing
                // one.
                setupBenefitsListItems(contentModel)
            }
        }

    private fun setupDeeplinkSubscription() {
        tapAndZipViewModel.tapAndZipDeeplinkRelay
            .filter {
                // Only reacts when the route is TAP_AND_ZIP and the URI also contains the activate
                // route; other deeplinks on the relay are skipped.
                it.route == Route.TAP_AND_ZIP && it.uri.containsRoute(Route.TAP_AND_ZIP_ACTIVATE)
            }
            .switchMap {
                // take(1) reads the current accounts once per deeplink, and switchMap drops a
                // pending lookup if a newer deeplink arrives.
                tapAndZipViewModel.visibleAccounts.take(1)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // The stored deeplink is cleared on the main thread before the accounts are
                // handled.
                tapAndZipViewModel.clearTapAndZipDeeplink()
            }
            .apiSubscribe { accounts ->
                if (accounts.any { it.productType == ProductType.ZIP_PAY }) {
                    handleActivationLogic(accounts.firstOrNull { it.productType == ProductType.ZIP_PAY })
                } else {
                    startZipPaySignupFlow()
                }
            }
    }

    private fun setupButtonSubscriptions() {
        createCardButton
            .trackedClicks(
                page = trackingPageName,
                value = trackingValueName
            )
            .switchMap {
                // As with the deeplink, one accounts snapshot is read per click, and a newer click
                // cancels an unfinished lookup.
                tapAndZipViewModel.visibleAccounts.take(1)
            }
            .compositeApiSubscribe("createCardButtonState") { accounts ->
                handleActivationLogic(accounts.firstOrNull { it.productType == ProductType.ZIP_PAY })
            }

        lifecycleSubscribe(
            signUpButton.trackedClicks(
                page = trackingPageName,
                value = trackingValueName
            )
        ) {
            startZipPaySignupFlow()
        }

        // Each click emits the same lazy handler into mfa::verifyAnyAccount; a successful check
        // calls showSingleCardGenerationExperience through onVerified.
        lifecycleSubscribe(
            singleUseCardButton
                .trackedClicks(
                    page = trackingPageName,
                    label = "Single use card",
                    value = trackingValueName
                )
                .map { singleUseCardMfaVerificationHandler },
            mfa::verifyAnyAccount
        )
    }

    /**
     * The item's position is passed to defaultIconRes for its fallback icon, so three items are
     * given indexes 0, 1 and 2. Its copy text becomes the subtitle.
     */
    private fun generateBenefitsItems(
        contentModel: TapAndZipBeforeActivationContentModel
    ): List<TapAndZipBenefitsItemModel> =
        contentModel
            .moreInfoItems
            .mapIndexed { index, item ->
                TapAndZipBenefitsItemModel(
                    fallbackIconRes = item.defaultIconRes(index),
                    iconUrl = item.iconUrl,
                    title = item.title,
                    subtitle = item.copy
                )
            }

    private fun setupBenefitsListItems(
        contentModel: TapAndZipBeforeActivationContentModel
    ) {
        benefitsListRv.adapter = TapAndZipBenefitsListAdapter().apply {
            items = generateBenefitsItems(contentModel)
        }
    }

    private fun handleActivationLogic(account: Account?) {
        // Branch order sets priority: a locked account that is also in arrears gets the arrears
        // dialog, and only an unlocked account without arrears starts activation.
        when {
            account == null ->
                nav
                    .messageSnackbarSubject
                    .onNext(
                        SnackbarMessage(R.string.snackbar_server_error_message)
                    )
            // Smart casts make account non-null here and arrears non-null for the balance read.
            account.arrears != null ->
                handleArrears(account.arrears.balance)

            account.isLocked ->
                if (UnlockEligibilityManager.canUnlock(account)) {
                    handleVerifyIdentity(account)
                } else {
                    handleLocked()
                }

            else ->
                startActivationFlow()
        }
    }

    private fun startActivationFlow() {
        // Activation starts by pushing the repayments screen into the parent's child navigation.
        parentChildNav
            .fragmentSubject
            .onNext(
                TapAndZipRepaymentsFragment()
            )
    }

    /**
     * Sign-up opens a web fragment at the apply URL the view model provides.
     */
    private fun startZipPaySignupFlow() {
        parentChildNav
            .fragmentSubject
            .onNext(
                ZipBasicNativeWebFragment.getInstance(
                    url = tapAndZipViewModel.getZipPayApplyUrl()
                )
            )
    }

    private fun handleLocked() {
        val infoDialogModel = InfoDialogModel(
            iconDrawable = R.drawable.ic_sad_icon_yellow,
            title = requireContext().getString(R.string.tap_and_zip_tile_locked_account_dialog_title),
            body = requireContext().getString(R.string.tap_and_zip_tile_locked_account_dialog_body),
            primaryButtonText = requireContext().getString(R.string.tap_and_zip_tile_locked_account_dialog_button_text),
            secondaryButtonText = requireContext().getString(R.string.tap_and_zip_tile_cancel_dialog_text),
            trackingPageName = "cards_modal_nfd"
        )

        callCustomerServiceCallback = object : SimpleInfoDialogCallback() {
            override fun primaryAction() {
                // ACTION_DIAL opens the dialer with the customer care number filled in, without
                // placing the call.
                val customerCareIntent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse(requireContext().getString(R.string.customer_care_phone))
                }

                requireContext().startActivity(customerCareIntent, null)
            }
        }

        val infoDialogFragment = InfoDialogFragment.newInstance(
            infoDialogModel,
            callCustomerServiceCallback
        )

        parentChildNav
            .dialogFragmentSubject
            .onNext(infoDialogFragment)
    }

    private fun handleArrears(arrearsAmount: Double) {
        val infoDialogModel = InfoDialogModel(
            iconDrawable = R.drawable.ic_sad_icon_yellow,
            title = requireContext().getString(R.string.tap_and_zip_tile_overdue_account_dialog_title),
            body = requireContext().getString(
                R.string.tap_and_zip_tile_overdue_account_dialog_body,
                arrearsAmount.toDollarString()
            ),
            primaryButtonText = requireContext().getString(R.string.tap_and_zip_tile_overdue_account_dialog_button_text),
            secondaryButtonText = requireContext().getString(R.string.tap_and_zip_tile_cancel_dialog_text),
            trackingPageName = "cards_modal_arrears"
        )

        arrearsCallback = object : SimpleInfoDialogCallback() {
            override fun primaryAction() {
                // The primary button opens the additional-payment web view for the ZIP_PAY
                // product.
                nav
                    .productWebViewNavigationSubject
                    .onNext(
                        WebViewNavParams(
                            product = ProductType.ZIP_PAY,
                            webViewNavItemType = WebViewNavItemType.ADDITIONAL_PAYMENT
                        )
                    )
            }
        }

        val infoDialogFragment = InfoDialogFragment.newInstance(
            infoDialogModel,
            arrearsCallback
        )

        parentChildNav
            .dialogFragmentSubject
            .onNext(infoDialogFragment)
    }

    private fun handleVerifyIdentity(account: Account) {
        val infoDialogModel = InfoDialogModel(
            iconDrawable = R.drawable.ic_sad_icon_yellow,
            title = requireContext().getString(R.string.tap_and_zip_tile_locked_account_dialog_title),
            body = requireContext().getString(R.string.tap_and_zip_tile_verify_account_dialog_body),
            primaryButtonText = requireContext().getString(R.string.tap_and_zip_tile_verify_account_dialog_button_text),
            secondaryButtonText = requireContext().getString(R.string.tap_and_zip_tile_cancel_dialog_text),
            trackingPageName = "cards_modal_nfd_ocr"
        )

        identityVerificationCallback = object : SimpleInfoDialogCallback() {
            override fun primaryAction() {
                // this@TapAndZipInitialFragment is needed because a bare this here would be the
                // callback object; the fragment is the host the OCR navigation event acts on.
                OCRWebFragmentNavEvent(account = account).action(this@TapAndZipInitialFragment)
            }
        }

        val infoDialogFragment = InfoDialogFragment.newInstance(
            infoDialogModel,
            identityVerificationCallback
        )

        parentChildNav
            .dialogFragmentSubject
            .onNext(infoDialogFragment)
    }
}
