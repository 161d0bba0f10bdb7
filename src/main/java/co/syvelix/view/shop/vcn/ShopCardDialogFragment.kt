/*
 * Shows a bottom-sheet dialog with one card slot per account in a snapping horizontal list, and
 * lets the user generate a virtual card for the selected account and copy its details. State is
 * held in a ShopVirtualCardViewModel taken from the activity or the parent fragment, so the card
 * list, selected account and animation state can outlive this dialog. Subscriptions made in
 * onStart tie them together: account results fill the list, card emissions update it, settled
 * scrolls pick the account and the button state, and generate clicks move through the animation
 * states. Links open web pages through a NavigationViewModel, and coming back from them shows a
 * rebuilt copy of this dialog.
 */
package co.syvelix.view.shop.vcn

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.VirtualCard
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.getData
import co.syvelix.data.model.service.isSuccess
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.VirtualCardErrorHandling
import co.syvelix.util.clickableText
import co.syvelix.util.customToast
import co.syvelix.util.logEvent
import co.syvelix.util.throttleClicks
import co.syvelix.view.NavigationViewModel
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractDialogFragment
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.shop.ShopContainerFragment
import co.syvelix.view.shop.shopFaqUrl
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding3.recyclerview.scrollStateChanges

import io.reactivex.functions.BiFunction

import java.lang.ref.WeakReference

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.getViewModelByClass
import org.koin.core.parameter.emptyParameterDefinition

/**
 * The views used below come from the delegated ShopCardViewUIImpl, built in onCreateView through
 * createView.
 */
class ShopCardDialogFragment : AbstractDialogFragment(), ShopCardViewUI<ShopCardDialogFragment> by ShopCardViewUIImpl<ShopCardDialogFragment>(),
    RetrofitLifecycleOwner {

    /**
     * These arguments are set only in newInstance and are passed unchanged to the rebuilt dialog
     * in onNavigateBack.
     */
    private var overrideTrackingName: String by FragmentArgumentDelegate()
    private var overrideTrackingFunnel: String by FragmentArgumentDelegate()
    private var singleCardMode: Boolean by FragmentArgumentDelegate()
    /**
     * Runs on every dismiss, after the close event is logged; it does nothing by default.
     */
    private var onDismissAction: () -> Unit = {}

    /**
     * Uses the activity's store when isContainerNav is true and the parent fragment's store
     * otherwise, so the card and account subjects are shared with that owner.
     */
    private val virtualCardViewModel: ShopVirtualCardViewModel by lazy {
        getViewModelByClass(
            ShopVirtualCardViewModel::class, null, null,
            { (if (isContainerNav) requireActivity() else requireParentFragment()) as ViewModelStoreOwner },
            emptyParameterDefinition()
        )
    }

    /**
     * Outside container navigation, this fetches the activity-scoped NavigationViewModel under the
     * ShopContainerFragment class name as its key, so pushed web pages go to that container.
     */
    private val containerNav: NavigationViewModel by lazy {
        if (isContainerNav) nav else getViewModelByClass(
            NavigationViewModel::class, ShopContainerFragment::class.java.name, null,
            { activity ?: error("Parent activity should not be null") },
            emptyParameterDefinition()
        )
    }

    override val trackingPageName = "generate_card"

    override val trackingValueName: String by lazy { overrideTrackingName }

    override val trackingFunnelName: String by lazy { overrideTrackingFunnel }

    private var merchantUrl: String by FragmentArgumentDelegate()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    /**
     * The listener added in initUI belongs to the view model, which can outlive this dialog, so it
     * is removed here.
     */
    override fun onDestroy() {
        loadingSuccessIv.removeAllAnimatorListeners()
        super.onDestroy()
    }

    /**
     * Resets the animation to idle and clears the just-generated flag, so the next dialog does not
     * open in the success state or delay its first list update.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        logEvent(action = "close")
        onDismissAction()
        with(virtualCardViewModel) {
            generateCardAnimStateSubject.onNext(ShopCardViewUI.AnimViewState.ANIM_IDLE)
            didJustGenerateCard = false
        }
    }

    /**
     * All subscriptions are made here. Expired cards are cleared only in multi-card mode.
     */
    override fun onStart() {
        super.onStart()

        lifecycleSubscribe(closeButton.throttleClicks()) { dismiss() }

        subscribeForCardsDisplayedOnStart()

        subscribeForCardGenerationOnStart()

        subscribeTermsAndConditions()

        if (!singleCardMode) {
            virtualCardViewModel.clearExpiredCards()
        }
    }

    private fun initUI() {
        loadingSuccessIv.addAnimatorListener(virtualCardViewModel.endAnimatorListener)

        // Only the "How?" part of the subtitle is clickable. The dialog closes before the FAQ page
        // is pushed, and the back listener shows it again later.
        cardViewSubTitle.clickableText(cardViewSubTitle.text.toString(), "How?") {
            logEvent(action = "learn_more")
            dismiss()
            ZipBasicNativeWebFragment.getInstance(
                shopFaqUrl, ""
            ).also { it.navigateBackListener = navigateBackListenerImpl }.let { fragment ->
                containerNav.fragmentSubject.onNext(fragment)
            }
        }
    }

    private fun subscribeForCardsDisplayedOnStart() {
        val multipleCardsSubject = virtualCardViewModel.multipleCardsSubject
        val accountsObservable = virtualCardViewModel.accountsObservable

        // Right after a generation, the new list is applied 1000 ms later. In every other case it
        // is applied at once.
        val handleSingleCardMode: (List<VirtualCard>) -> Unit = { generatedCards ->
            val updateAdapter = { adapter.virtualCards = generatedCards }
            if (virtualCardViewModel.didJustGenerateCard) {
                launch {
                    delay(1000)
                    updateAdapter()
                }
            } else {
                updateAdapter()
            }
        }

        // Maps each account id to its current adapter index, e.g. adapter [A, B] gives {A: 0, B:
        // 1}, and passes the map to the view model with the new cards. Cards without an account
        // are left out of the map.
        val handleMultiCardMode: (List<VirtualCard>, List<Account>) -> Unit =
            { generatedCards: List<VirtualCard>, accounts: List<Account> ->
                val virtualCardToPositionMap = mutableMapOf<String, Int>()
                adapter.virtualCards.forEachIndexed { index, it ->
                    it.account?.id?.let { accountId -> virtualCardToPositionMap[accountId] = index }
                }

                adapter.virtualCards =
                    virtualCardViewModel.handleMultiCardMode(
                        generatedCards, accounts, virtualCardToPositionMap
                    )
            }

        // withLatestFrom emits only for card lists that arrive after accounts have emitted at
        // least once. A failed account result counts as an empty account list.
        lifecycleSubscribe(
            multipleCardsSubject.withLatestFrom(
                accountsObservable,
                BiFunction { cards: List<VirtualCard>, accounts: ApiResult<List<Account>> ->
                    cards to accounts.takeIf { it.isSuccess() }?.getData().orEmpty()
                }
            )
        ) { (generatedCards, accounts) ->
            if (singleCardMode) handleSingleCardMode(generatedCards)
            else handleMultiCardMode(generatedCards, accounts)
        }

        lifecycleSubscribe(copyCardButton.throttleClicks().track(
            action = { "copy_card_details" },
            account = { getSelectedAccountTrackingName() })
        ) {
            // Looks up the generated card whose account id matches the selected account.
            val card = multipleCardsSubject
                .value
                ?.find { it.account?.id == virtualCardViewModel.selectedAccountSubject.value?.id }

            CopyCardDetailsDialogFragment.newInstance(
                card?.cardData!!,
                getSelectedAccountTrackingName(),
                trackingFunnelName,
                trackingValueName,
                trackingPageName
            ).show(childFragmentManager, null)
        }
    }

    /**
     * Clicks with no selected account are dropped. switchMap drops the result of an earlier
     * request if the button is clicked again before it finishes.
     */
    private fun subscribeForCardGenerationOnStart() = with(virtualCardViewModel) {

        apiSubscribe(
            generateCardButton
                .throttleClicks()
                .track(
                    action = { "generate_card" },
                    account = { getSelectedAccountTrackingName() }
                )
                .filter { selectedAccountSubject.value != null }
                .doOnNext { generateCardAnimStateSubject.onNext(ShopCardViewUI.AnimViewState.ANIM_LOADING) }
                .switchMap {
                    // On success, the new card is appended to the card subject, which also
                    // triggers the card-list subscription above. The account's product type is
                    // then saved as preferred, and the flag is set last.
                    generateVirtualCard(
                        requireSelectedAccount(), merchantUrl
                    )
                },
            onSuccess = {
                logEvent(
                    section = "view",
                    account = getSelectedAccountTrackingName(),
                    action = "generate_card_success"
                )

                multipleCardsSubject.onNext(
                    multipleCardsSubject.value.orEmpty() + it.card
                )
                virtualCardViewModel.savePreferredAccount(it.card.productType)
                generateCardAnimStateSubject.onNext(ShopCardViewUI.AnimViewState.ANIM_SUCCESSFUL)
                didJustGenerateCard = true
            },
            onError = {
                logEvent(
                    section = "view",
                    account = getSelectedAccountTrackingName(),
                    action = "generate_card_failed"
                )

                virtualCardViewModel.generateCardAnimStateSubject.onNext(
                    ShopCardViewUI.AnimViewState.ANIM_FAILED
                )

                val message = VirtualCardErrorHandling.getVirtualCardErrorMessage(it)
                customToast(message, Toast.LENGTH_SHORT)
            }
        )

        // In single-card mode, only the first generated card is shown here.
        val handleSingleCardMode: (List<VirtualCard>) -> Unit = { generatedCards ->
            generatedCards.firstOrNull()?.let { adapter.virtualCards = listOf(it) }
        }

        val handleMultiCardMode: (List<VirtualCard>, List<Account>) -> Unit =
            { generatedCards: List<VirtualCard>, accounts: List<Account> ->
                adapter.virtualCards =
                    virtualCardViewModel.handleMultiCardMode(
                        generatedCards, accounts
                    )
            }


        // With no generated cards, the list shows one card per account, built with
        // VirtualCard.fromAccount and ordered by sortByPreferredAccount.
        apiSubscribe(accountsObservable, onSuccess = { accounts ->
            val generatedCards = multipleCardsSubject.value

            if (generatedCards.isNullOrEmpty()) {
                adapter.virtualCards =
                    with(virtualCardViewModel) { accounts.sortByPreferredAccount() }.map { VirtualCard.fromAccount(it) }
            } else {
                if (singleCardMode) handleSingleCardMode(generatedCards)
                else handleMultiCardMode(generatedCards, accounts)
            }

        })

        // The snapped position indexes adapter.virtualCards. An account is selected and logged
        // only if that card has an account.
        lifecycleSubscribe(getScrollPositionEvents()) { lastVisibleItemPosition ->
            val account = adapter.virtualCards[lastVisibleItemPosition].account
            account?.let {
                selectedAccountSubject.onNext(it)
                logEvent(
                    section = "view",
                    account = getSelectedAccountTrackingName(),
                    action = "card"
                )
            }
            val card =
                virtualCardViewModel.multipleCardsSubject.value?.find { it.account?.id == account?.id }

            generateCardUIStateSubject.onNext(
                when {
                    // An on-hold account disables generation even if it already has a generated
                    // card. A generated card comes next. Anything else keeps the button enabled.
                    account != null && account.isOnHold -> ShopCardViewUI.GenerateCardViewState.GENERATE_DISABLED
                    card != null && card.isGenerated -> ShopCardViewUI.GenerateCardViewState.CARD_GENERATE_SUCCESSFUL
                    else -> ShopCardViewUI.GenerateCardViewState.GENERATE_ENABLED
                }
            )
        }

        lifecycleSubscribe(generateCardAnimStateSubject) { viewState ->
            updateGenerateCardAnim(viewState)
        }

        lifecycleSubscribe(generateCardUIStateSubject) { viewState ->
            updateGenerateCardUI(viewState)
        }
    }

    /**
     * Emits the snapped adapter position each time scrolling settles. startWith makes the first
     * position come out right away.
     */
    private fun getScrollPositionEvents() = cardsRV.scrollStateChanges()
        .startWith(RecyclerView.SCROLL_STATE_IDLE)
        .distinctUntilChanged().filter {
            // Scroll events are ignored while a generate animation is not idle, so the selected
            // account cannot change in the middle of a generation.
            virtualCardViewModel.generateCardAnimStateSubject.value == ShopCardViewUI.AnimViewState.ANIM_IDLE && it == RecyclerView.SCROLL_STATE_IDLE
        }
        .map {
            val snapView = cardsRV.layoutManager?.let { cardsRVSnapHelper.findSnapView(it) }
            // Falls back to position 0 when no snap view is found. The final distinctUntilChanged
            // stops repeat settles on the same card from reselecting it.
            snapView?.let { cardsRV.getChildAdapterPosition(it) } ?: 0
        }.distinctUntilChanged()

    private fun subscribeTermsAndConditions() {
        termsAndConditionsTv.clickableText(
            termsAndConditionsTv.text.toString(), "Terms & Conditions"
        ) {
            // Unlike the FAQ link, this one pushes the terms page first and then dismisses the
            // dialog.
            ZipBasicNativeWebFragment.getInstance(
                getString(R.string.zip_single_use_card_terms_and_conditions_visa)
            ).also { it.navigateBackListener = navigateBackListenerImpl }.let { fragment ->
                containerNav.fragmentSubject.onNext(fragment)
                dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // setContentView is overridden because the bottom sheet view from R.id.design_bottom_sheet
        // exists only after the content has been set.
        val bottomSheetDialog = object : BottomSheetDialog(requireContext()) {
            override fun setContentView(view: View) {
                super.setContentView(view)
                val bottomSheet =
                    findViewById<View>(R.id.design_bottom_sheet)
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // The sheet opens fully expanded. Because skipCollapsed is set, a downward drag
                // hides it instead of stopping at a collapsed height.
                setOnShowListener { behavior.state = BottomSheetBehavior.STATE_EXPANDED }
                behavior.skipCollapsed = true
                behavior.isFitToContents = true
            }
        }
        return bottomSheetDialog
    }

    /**
     * Gives the tracking name of the selected account's product type. It is read at log time, so
     * it follows the latest selection.
     */
    internal fun getSelectedAccountTrackingName() =
        virtualCardViewModel.requireSelectedAccount().productType.trackingName

    /**
     * Casts the RecyclerView's adapter on each access, so the adapter must already be set on
     * cardsRV when this is read.
     */
    private val adapter: ShopCardAdapter
        get() = cardsRV.adapter as ShopCardAdapter

    // Re-shows this dialog when the user navigates back from a web page opened from it
    private val navigateBackListenerImpl: AbstractFragment.NavigateBackListener by lazy {
        object : AbstractFragment.NavigateBackListener {

            /**
             * The parent fragment is captured weakly when the listener is first used. If it has
             * been collected by the time the user comes back, the fallback path below is taken.
             */
            private val savedParentFragmentRef =
                parentFragment?.let { WeakReference(it) }

            /**
             * A new instance is built from the same arguments, because this instance was dismissed
             * before the web page opened.
             */
            override fun onNavigateBack() {
                val fragmentRebuiltWithNewView = newInstance(
                    overrideTrackingName, overrideTrackingFunnel, singleCardMode, merchantUrl
                )

                // If the parent is still around, the activity's top dialog is dismissed and the
                // rebuilt dialog is shown in the parent's child manager. Otherwise it is sent to
                // the navigation dialog subject.
                savedParentFragmentRef?.get()?.childFragmentManager?.let {
                    (activity as? AbstractActivity)?.topDialogFragment?.dismiss()
                    fragmentRebuiltWithNewView.show(it, null)
                } ?: also {
                    nav.dialogFragmentSubject.onNext(fragmentRebuiltWithNewView)
                }
            }
        }
    }

    companion object {
        /**
         * Only trackingName is required. A null merchantUrl is stored as an empty string, and that
         * string is what generateVirtualCard receives.
         */
        fun newInstance(
            trackingName: String,
            trackingFunnel: String = "open",
            singleCardMode: Boolean = false,
            merchantUrl: String? = null
        ): ShopCardDialogFragment = ShopCardDialogFragment().apply {
            this.overrideTrackingName = trackingName
            this.overrideTrackingFunnel = trackingFunnel
            this.singleCardMode = singleCardMode
            this.merchantUrl = merchantUrl.orEmpty()
        }
    }
}
