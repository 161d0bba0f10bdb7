/*
 * Shows the purchase confirmation for a giftcard and waits for the card link to arrive. The cart
 * and gifting info come in as fragment arguments through newInstance. onViewCreated subscribes to
 * the first status from GiftcardSuccessFragmentViewModel, and onStart starts polling only while
 * giftcardPollingStatus is still EMPTY. handleGiftcardPollResult then shows the card with a view
 * link, an error state or a timeout prompt. The fragment implements GiftcardsSuccessFragmentUi by
 * forwarding every view property and view-state call to a GiftcardsSuccessFragmentImpl.
 */
package co.syvelix.view.giftcards

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle

import co.syvelix.R
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart
import co.syvelix.util.EventType
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.logEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.giftcards.data.GiftingInfo
import co.syvelix.view.webview.custom.NativeWebViewModel

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.jakewharton.rxbinding3.view.clicks
import com.squareup.picasso.Picasso

import io.supercharge.shimmerlayout.ShimmerLayout

import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Name of the first cart item, or an empty string when the cart has no items.
 */
fun ZipShoppingCart.giftcardName(): String {
    return items.firstOrNull()?.name ?: ""
}

class GiftcardsSuccessFragment : AbstractFragment(), GiftcardsSuccessFragmentUi {

    /**
     * Holds the actual views; every UI member below forwards to it.
     */
    private val uiImpl = GiftcardsSuccessFragmentImpl()
    override val shouldHideBottomBar: Boolean = true

    private val nativeWebViewModel: NativeWebViewModel by sharedViewModel()

    override val trackingPageName: String = "giftcards_purchase_confirmation"

    /**
     * Fragment arguments that newInstance sets; both are read throughout the screen.
     */
    private var shoppingCart by FragmentArgumentDelegate<ZipShoppingCart>()
    private var giftingInfo by FragmentArgumentDelegate<GiftingInfo>()
    private val viewModel: GiftcardSuccessFragmentViewModel by viewModel()
    /**
     * Stays EMPTY until the first status or error arrives; onStart uses it to decide whether to
     * poll.
     */
    private var giftcardPollingStatus: LinkStatus = LinkStatus.EMPTY
    /**
     * Link opened when the card image or the view button is clicked; null until a SUCCESS status
     * supplies one.
     */
    private var giftcardLink: String? = null

    private val giftcardName: String
        get() = shoppingCart.giftcardName()

    override fun logPageView() {
        logEvent(eventType = EventType.PAGE_VIEW, page = trackingPageName, value = giftcardName)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscribed here, before onStart calls pollStatus, because statuses come through a
        // PublishSubject and the immediate TIMEOUT sent when the feature is off would otherwise be
        // missed. take(1) means only the first status is handled. On error the screen shows
        // content marked FAILED, with the timeout prompt only when there is no gifting info.
        viewModel.giftcardLinkStatus.take(1).lifecycleSubscribe(
            onError = {
                logNonFatalException(it)
                giftcardPollingStatus = LinkStatus.FAILED
                giftcardBackgroundSL.stopShimmerAnimation()
                toggleGiftcardButton(giftcardButtonVisibility = false, loadingIndicatorVisibility = false, timeoutPromptVisibility = giftingInfo.isEmpty)
                setupViewState(ViewState.CONTENT, giftcardName, giftingInfo, LinkStatus.FAILED)
            },
            onNext = {
                giftcardPollingStatus = it.status
                giftcardBackgroundSL.stopShimmerAnimation()
                handleGiftcardPollResult(it)
            })
        setupUi()
    }

    override fun onStart() {
        super.onStart()
        setupSubscriptions()
        // giftcardPollingStatus is set in onNext and onError. Once a result has arrived, returning to the
        // screen does not restart the shimmer or poll again.
        if (giftcardPollingStatus == LinkStatus.EMPTY) {
            giftcardBackgroundSL.startShimmerAnimation()
            viewModel.pollStatus(shoppingCart = shoppingCart)
        }
    }

    private fun handleGiftcardPollResult(it: GiftcardLinkStatus) {
        // Without a gifting option, the passed-in gifting info is only kept when polling timed out
        val recipientInfo = it.giftingOption?.let {
            GiftingInfo(recipientInfo = it.getDisplayGiftingRecipientInfo(), deliveryDate = it.getDisplayGiftingDeliveryDate())
        } ?: if (it.status == LinkStatus.TIMEOUT) giftingInfo else null
            ?: GiftingInfo.EMPTY

        when (it.status) {
            LinkStatus.SUCCESS -> {
                // For example, a SUCCESS with a link and no gifting option yields
                // GiftingInfo.EMPTY, so the view button is shown; a SUCCESS with a gifting option
                // hides it and shows recipient details instead.
                toggleGiftcardButton(giftcardButtonVisibility = recipientInfo.isEmpty, loadingIndicatorVisibility = false, timeoutPromptVisibility = false)
                setupViewState(
                    ViewState.CONTENT,
                    giftcardName = giftcardName,
                    giftingRecipientInfo = recipientInfo,
                    giftcardLinkStatus = it.status
                )

                viewGiftcardAnimation.playAnimation()

                // The link is stored before the click subscription, so the first click already
                // finds it.
                assignGiftcardLink(it)

                // Clicks on the card image and on the view button share one handler; when no link
                // was assigned, clicks do nothing.
                giftcardBackgroundIV.trackedClicks()
                    .mergeWith(viewGiftcardButton.trackedClicks())
                    .lifecycleSubscribe(
                        subscribeUntil = Lifecycle.Event.ON_DESTROY,
                        onNext = {
                            giftcardLink?.let {
                                // An ACTION_VIEW intent leaves the choice of app to the system.
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                            }
                        }
                    )
            }

            LinkStatus.FAILED -> {
                // The error state's action button goes back, as the done button does.
                setupViewState(ViewState.ERROR_STATE, giftcardLinkStatus = it.status)
                emptyStateViewUI.actionButton.clicks().lifecycleSubscribe(onNext = { (requireActivity() as AbstractActivity).onBackPressed() })
            }

            LinkStatus.TIMEOUT -> {
                // The timeout prompt shows only when there are no recipient details, so a gift
                // order shows its recipient instead.
                toggleGiftcardButton(giftcardButtonVisibility = false, loadingIndicatorVisibility = false, timeoutPromptVisibility = recipientInfo.isEmpty)
                setupViewState(
                    ViewState.CONTENT,
                    giftcardName = giftcardName,
                    giftingRecipientInfo = recipientInfo,
                    giftcardLinkStatus = it.status
                )
            }

            else -> {
            }
        }
    }

    private fun assignGiftcardLink(it: GiftcardLinkStatus) {
        // delegateLink is preferred whenever it is non-null; if both links are null, the
        // previously stored link is kept.
        val delegateLink = it.delegateLink ?: it.link
        if (delegateLink != null) {
            giftcardLink = delegateLink
        }
    }

    private fun setupUi() {
        // Needs at least one cart item, because first() throws NoSuchElementException on an empty
        // list.
        Picasso.get()
            .load(shoppingCart.items.first().imgURL)
            .into(giftcardBackgroundIV)

        // A scheduled gift names only the recipient, an unscheduled gift names both card and
        // recipient, and a non-gift names only the card.
        subtitleTv.text = when {
            giftingInfo.notEmpty && giftingInfo.deliveryDate != null -> requireContext().getString(
                R.string.giftcard_gifting_scheduling_pending_subtitle,
                giftingInfo.recipientInfo
            )
            giftingInfo.notEmpty && giftingInfo.deliveryDate == null -> requireContext().getString(
                R.string.giftcard_gifting_pending_subtitle,
                giftcardName,
                giftingInfo.recipientInfo
            )
            else -> requireContext().getString(R.string.giftcard_pending_subtitle, giftcardName)
        }

        if (giftingInfo.notEmpty) {
            // INVISIBLE hides the body text for gifts but keeps its layout space.
            bodyTv.visibility = View.INVISIBLE
        }
        bodyTv.text = requireContext().getString(R.string.giftcard_success_body_text)
    }

    private fun setupSubscriptions() {
        // A back press logs the Done event and asks the shared web view model to navigate back.
        nav.backPresses.lifecycleSubscribe(onNext = { onClose() })
        doneButton.clicks().lifecycleSubscribe(onNext = { (requireActivity() as AbstractActivity).onBackPressed() })
    }

    private fun onClose() {
        // Logs whether this was a gift and the cart total along with the card name.
        logEvent(
            label = "Done",
            value = giftcardName,
            meta = mapOf("isGifting" to giftingInfo.notEmpty, "amount" to shoppingCart.totalAmount)
        )
        // NativeWebViewModel is obtained through sharedViewModel, so it is the instance scoped to
        // the activity, and its observers there perform the navigation.
        nativeWebViewModel.navigateBackSubject.onNext(Unit)
    }

    companion object {
        /**
         * giftingInfo defaults to GiftingInfo.EMPTY, which selects the non-gift subtitle and
         * layout.
         */
        fun newInstance(shoppingCart: ZipShoppingCart, giftingInfo: GiftingInfo = GiftingInfo.EMPTY) =
            GiftcardsSuccessFragment().also {
                it.shoppingCart = shoppingCart
                it.giftingInfo = giftingInfo
            }
    }

    override fun createView(ui: AnkoContext<GiftcardsSuccessFragment>): View = uiImpl.createView(ui)

    /**
     * Each property below reads from and writes to the view of the same name in uiImpl.
     */
    override val emptyStateViewUI: EmptyStateViewUI
        get() = uiImpl.emptyStateViewUI
    override var bodyTv: TextView
        get() = uiImpl.bodyTv
        set(value) {
            uiImpl.bodyTv = value
        }
    override var doneButton: MaterialButton
        get() = uiImpl.doneButton
        set(value) {
            uiImpl.doneButton = value
        }
    override var giftcardBackgroundIV: ImageView
        get() = uiImpl.giftcardBackgroundIV
        set(value) {
            uiImpl.giftcardBackgroundIV = value
        }
    override var giftcardBackgroundSL: ShimmerLayout
        get() = uiImpl.giftcardBackgroundSL
        set(value) {
            uiImpl.giftcardBackgroundSL = value
        }
    override var giftcardScrollView: NestedScrollView
        get() = uiImpl.giftcardScrollView
        set(value) {
            uiImpl.giftcardScrollView = value
        }
    override var loadingIndicator: View
        get() = uiImpl.loadingIndicator
        set(value) {
            uiImpl.loadingIndicator = value
        }
    override var subtitleTv: TextView
        get() = uiImpl.subtitleTv
        set(value) {
            uiImpl.subtitleTv = value
        }
    override var timeoutPrompt: TextView
        get() = uiImpl.timeoutPrompt
        set(value) {
            uiImpl.timeoutPrompt = value
        }
    override var viewGiftcardAnimation: LottieAnimationView
        get() = uiImpl.viewGiftcardAnimation
        set(value) {
            uiImpl.viewGiftcardAnimation = value
        }
    override var viewGiftcardButton: MaterialButton
        get() = uiImpl.viewGiftcardButton
        set(value) {
            uiImpl.viewGiftcardButton = value
        }

    override fun setupViewState(
        viewState: ViewState,
        giftcardName: String?,
        giftingRecipientInfo: GiftingInfo,
        giftcardLinkStatus: LinkStatus
    ) {
        uiImpl.setupViewState(viewState, giftcardName, giftingRecipientInfo, giftcardLinkStatus)
    }

    override fun toggleGiftcardButton(giftcardButtonVisibility: Boolean, loadingIndicatorVisibility: Boolean, timeoutPromptVisibility: Boolean) {
        uiImpl.toggleGiftcardButton(giftcardButtonVisibility, loadingIndicatorVisibility, timeoutPromptVisibility)
    }
}
