/*
 * Shows a bottom sheet that asks the user to confirm an in-store checkout, or processes it
 * straight away, and then reports the result. newInstance stores the checkout model and a weakly
 * held parent callback. onViewCreated picks a view model by model subtype, builds the highlighted
 * message and may start a timeout. onStart wires the confirm and cancel taps. Confirming disposes
 * the shared timer, then calls the confirm webservice while a looping animation plays. On success
 * the animation runs on to frame 100, and its end triggers onPurchaseSuccess. On failure it shows
 * a snackbar, requests a cancel and switches to the error state.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.animation.Animator
import android.app.Dialog
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.text.toSpanned as toSpannedString
import androidx.lifecycle.Lifecycle

import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.pojo.instore.CheckoutModel
import co.syvelix.data.model.pojo.instore.InstoreCheckoutModel
import co.syvelix.data.model.pojo.instore.QrCheckoutModel
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.convertToIOError
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.UnsupportedAccountTypeException
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractDialogFragment
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.ViewStateManager
import co.syvelix.view.common.toDollarString

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import kotlin.math.min

import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Bottom sheet dialog asking the user to confirm an in-store purchase
 */
class ConfirmPurchaseDialogFragment : AbstractDialogFragment(), ConfirmPurchaseUI<ConfirmPurchaseDialogFragment> by ConfirmPurchaseUIImpl(), RetrofitLifecycleOwner, ViewStateManager {
    override val trackingPageName = "instore_confirmation"

    /**
     * Read from checkoutModel on every access, so it needs the model to be set already.
     */
    private val product: ProductType
        get() = checkoutModel.productType

    /**
     * Holds only the timeout subscription. Disposing it when confirm is tapped stops a timeout
     * from cancelling an order that is being confirmed.
     */
    private var timerCompositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Views such as confirmBtn and loadingSuccessIv come from the delegated
        // ConfirmPurchaseUIImpl, which builds them here through Anko.
        return createView(AnkoContext.create(requireContext(), this, false))
    }

    companion object {
        /**
         * Without a handler the reference is WeakReference(null), so every callbackHandler.get()?.
         * call becomes a no-op.
         */
        fun newInstance(model: CheckoutModel, handler: SimpleCallbackHandler? = null): ConfirmPurchaseDialogFragment {
            return ConfirmPurchaseDialogFragment().apply {
                this.checkoutModel = model
                this.callbackHandler = WeakReference(handler)
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    // Private properties and state
    //---------------------------------------------------------------------------------------------

    /**
     * Determines if timer is required
     */
    private val isTimerCheckRequired
        get() = viewModel.requiresConfirmation

    /**
     * Checkout model
     */
    var checkoutModel: CheckoutModel by FragmentArgumentDelegate()

    /**
     * Handler which offers callbacks to parents
     */
    var callbackHandler: WeakReference<SimpleCallbackHandler?> = WeakReference(null)

    /**
     * Confirm purchase view model
     */
    private val viewModel: ConfirmPurchaseViewModel by lazy {
        // The when has no else branch, so it compiles only by covering every CheckoutModel
        // subtype. Being lazy, it is first created in onViewCreated, after checkoutModel has been
        // set.
        when (checkoutModel) {
            is InstoreCheckoutModel -> getViewModel<InstoreConfirmPurchaseViewModel>()
            is QrCheckoutModel -> getViewModel<QrConfirmPurchaseViewModel>()
        }
    }

    //---------------------------------------------------------------------------------------------
    // Lifecycle Methods
    //---------------------------------------------------------------------------------------------
    /**
     * Used to initialise variables after the UI has been inflated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUI reads amount, storeName, requiresConfirmation and interestFreeMonths from the
        // view model, so setup with the model runs first.
        viewModel.setup(checkoutModel)
        setupUI()

        // The timer starts only when confirmation is needed and a timeout is known; a null timeout
        // means no timer.
        if (isTimerCheckRequired && viewModel.timeOutSeconds != null) {
            startTimer()
        }
    }

    /**
     * Used to setup rxlistener after ui has been initialized and visible
     */
    override fun onStart() {
        super.onStart()
        // The timer is disposed before the request so the two cannot race to confirm and cancel
        // the same order.
        lifecycleSubscribe(confirmBtn.trackedClicks(label = "Confirm this purchase"), onNext = {
            timerCompositeDisposable.dispose()
            callCheckoutOrderConfirmWebservice()
        })
        lifecycleSubscribe(cancelButton.throttleClicks()) {
            close()
        }
    }

    /**
     * Closes dialog fragment and sends a message to the parent's UI
     */
    fun close() {
        // The parent is told first, then a cancel is requested and the sheet is dismissed at once;
        // the cancel's own result handler dismisses again.
        callbackHandler.get()?.onCancel()
        callCheckoutOrderCancelWebservice()
        dismiss()
    }

    //---------------------------------------------------------------------------------------------
    // Private Utilities
    //---------------------------------------------------------------------------------------------
    private fun setupUI() {
        // Without a confirm step it goes straight to loading and plays frames 1 to 100 once; the
        // end of the animation calls onPurchaseSuccess.
        if (!viewModel.requiresConfirmation) {
            setupViewState(ViewState.LOADING)
            setupAnimation(loadingSuccessIv, minFrame = 1, maxFrame = 100, shouldDisplayOrderResult = true)
                .playAnimation()
        }

        // This text is used only for the part before the first "$". Everything from the "$"
        // onward, including the appended store name, is cut away below.
        val message = with(confirmPurchaseText) {
            if (viewModel.requiresConfirmation) {
                SpannableStringBuilder().apply {
                    // Prefix part of the message, before the highlighted component
                    append(context.getString(R.string.confirm_purchase_text, viewModel.amount))

                    // Get the part which will be making up the suffix of the string
                    viewModel.storeName?.let {
                        append("at")
                        append(it)
                    }
                }.toSpannedString()
            } else {
                SpannableStringBuilder().apply {

                    // Prefix part of the message, before the highlighted component
                    append(context.getString(R.string.process_purchase_text))

                    // Get the part which will be making up the suffix of the string
                    viewModel.storeName?.let {
                        append("at")
                        append(it)
                    }
                }.toSpannedString()
            }
        }

        // Prefix part of highlighted text
        val prefix = message.subSequence(0, message.indexOf("$")).toString()
        val storeName = viewModel.storeName

        val spannedString = SpannableStringBuilder().apply {
            // Prefix part of the message, before the highlighted component
            append(prefix)

            // Highlighted part of the text
            with(confirmPurchaseText) { ContextCompat.getColor(context, R.color.zipTeal) }.let {
                ForegroundColorSpan(it)
            }.let {
                val startIndex = length
                append(viewModel.amount.toDollarString())
                setSpan(it, startIndex, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            storeName?.let {
                // Part 1 of storename suffix
                append(" ${confirmPurchaseText.context.getString(R.string.at)} ")

                // Consume store name to append to suffix
                with(confirmPurchaseText) { ContextCompat.getColor(context, R.color.zipTeal) }.let {
                    ForegroundColorSpan(it)
                }.let {
                    val startIndex = length
                    append(storeName)
                    setSpan(it, startIndex, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }.toSpannedString()
        confirmPurchaseText.text = spannedString

        // ZIP_PAY gets a fixed string. ZIP_MONEY shows its interest-free months, or hides the view
        // with empty text when there are none. Any other product throws
        // UnsupportedAccountTypeException during view setup.
        with(interestFreeText) {
            text = when (product) {
                ProductType.ZIP_PAY -> {
                    requireContext().getString(R.string.interest_free_always)
                }
                ProductType.ZIP_MONEY -> {
                    viewModel.interestFreeMonths?.let {
                        requireContext().getString(R.string.interest_free, it)
                    } ?: run {
                        visibility = View.GONE
                        ""
                    }
                }
                else -> throw UnsupportedAccountTypeException()
            }
        }
    }

    /**
     * Function that sets up and starts a timer. The timing is calculated by grabbing the
     * minimum value between the view model's timeout and 30 seconds.
     * Once the timer has timed out, an error snackbar is shown, the order is cancelled
     * and the dialog is dismissed
     */
    private fun startTimer() {
        // Caps the wait at 30 seconds: a 45-second timeout gives 30 and a 12-second one gives 12.
        // A null would map through Long.MAX_VALUE to 30, though this is only called with a
        // non-null timeout.
        val timerTime = viewModel.timeOutSeconds.let { min(30L, it?.toLong() ?: Long.MAX_VALUE) }
        timerCompositeDisposable += lifecycleSubscribe(Observable.timer(timerTime, TimeUnit.SECONDS)
            .filter { isTimerCheckRequired }) {
                // On timeout it shows an error snackbar, requests the cancel and closes the sheet.
                nav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.snackbar_confirm_purchase_error_message))
                callCheckoutOrderCancelWebservice()
                dismiss()
            }
    }

    /**
     * Sets the frame segment and looping on the Lottie view and returns it, so callers can chain
     * playAnimation. The frame defaults come from the view's current and last frames, so the
     * success run continues from wherever the loop stopped. Listeners are added, not replaced, so
     * each call with shouldDisplayOrderResult adds another pair.
     */
    private fun setupAnimation(
        view: LottieAnimationView,
        isLoop: Boolean = false,
        minFrame: Int = view.frame,
        maxFrame: Int = view.maxFrame.toInt(),
        shouldDisplayOrderResult: Boolean = false,
        shouldShowSuccessText: Boolean = false
    ) = view.apply {
        setMinAndMaxFrame(minFrame, maxFrame)
        loop(isLoop)

        if (shouldDisplayOrderResult) {
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    // With looping off, this fires once the segment reaches maxFrame, which
                    // finishes the purchase flow.
                    onPurchaseSuccess()
                }

                override fun onAnimationStart(animation: Animator?) {
                    processText.text = context.getString(R.string.processing_payment)
                }

                override fun onAnimationCancel(animation: Animator?) = Unit
                override fun onAnimationRepeat(animation: Animator?) = Unit
            })
            addAnimatorUpdateListener { valueAnimator ->
                valueAnimator.animatedValue?.let {
                    // Hit 60% mark
                    if ((it as Float * 100).toInt() == 60) {
                        // In the confirm flow the success text appears only during the success run
                        // (shouldShowSuccessText); in the automatic flow it always appears at the
                        // mark.
                        if (viewModel.requiresConfirmation) {
                            if(shouldShowSuccessText)
                            processText.text = getString(R.string.loading_success_text)
                        } else processText.text = getString(R.string.loading_success_text)
                    }
                }
            }
        }
    }

    /**
     * Notifies the parent and dismisses before pushing the success screen. The screen is pushed
     * only when the view model does not mark the order as failed.
     */
    internal fun onPurchaseSuccess() {
        callbackHandler.get()?.onSuccess()
        dismiss()

        if (!viewModel.isFailedOrder) {
            parentChildNav
                .fragmentSubject
                .onNext(PaymentSuccessFragment.newInstance(product, viewModel.amount, viewModel.storeName))
        }
    }

    /**
     * LOADING and CONTENT hide confirm and disable cancel. The error and empty states show the
     * failed icon and text but leave cancel as it was last set.
     */
    override fun setupViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING -> {
                confirmBtn.visibility = View.GONE
                cancelButton.isEnabled = false
                loadingSuccessIv.visibility = View.VISIBLE
                paymentFailedIv.visibility = View.GONE
                processText.visibility = View.VISIBLE

                processText.text = requireContext().getString(R.string.processing_payment)
            }
            ViewState.ERROR_STATE, ViewState.EMPTY_STATE -> {
                loadingSuccessIv.visibility = View.GONE
                processText.visibility = View.VISIBLE

                confirmBtn.visibility = View.GONE
                paymentFailedIv.visibility = View.VISIBLE
                processText.text = requireContext().getString(R.string.payment_failed)
            }
            ViewState.CONTENT -> {
                loadingSuccessIv.visibility = View.VISIBLE
                confirmBtn.visibility = View.GONE
                cancelButton.isEnabled = false
                paymentFailedIv.visibility = View.GONE
                processText.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Function that makes an API call confirming the order and
     * cancels it again if the confirmation fails
     */
    private fun callCheckoutOrderConfirmWebservice() {
        // While the request runs, frames 1 to 58 loop so the animation does not reach its end or
        // trigger onPurchaseSuccess early.
        setupViewState(ViewState.LOADING)
        setupAnimation(loadingSuccessIv, isLoop = true, minFrame = 1, maxFrame = 58)
            .playAnimation()
        compositeApiSubscribe(
            viewModel.callCheckoutOrderConfirmWebservice(), "checkoutOrderObservable",
            Lifecycle.Event.ON_DESTROY,
            {
                // Plays without looping from the current frame to 100, so the animation ends and
                // the result is handled by the end listener.
                setupViewState(ViewState.CONTENT)
                setupAnimation(
                    loadingSuccessIv,
                    maxFrame = 100,
                    shouldDisplayOrderResult = true,
                    shouldShowSuccessText = true
                )
                    .playAnimation()
            },
            { throwable ->
                when (handleError(throwable)) {
                    IOResponse.HTTP_ERROR -> nav.messageSnackbarSubject.onNext(
                        SnackbarMessage(R.string.snackbar_server_error_message)
                    )
                    IOResponse.CONNECTION_ERROR, IOResponse.NETWORK_ERROR, IOResponse.UNKNOWN_ERROR ->
                        nav.messageSnackbarSubject.onNext(
                            SnackbarMessage(
                                R.string.snackbar_network_error_message
                            )
                        )
                    else -> Unit
                }

                // Pass error to callback so it can be handled individually
                callbackHandler.get()?.onError(throwable)

                // The order is cancelled after any failed confirm, and then the failed state is
                // shown. The cancel's result handler dismisses the sheet.
                callCheckoutOrderCancelWebservice()
                setupViewState(ViewState.ERROR_STATE)
            })
    }

    /**
     * Kept public and separate so the error mapping can be called outside the confirm flow.
     */
    fun handleError(throwable: Throwable) = throwable.convertToIOError()


    private fun callCheckoutOrderCancelWebservice() {
        // Dismisses when the cancel call emits, which may follow an earlier dismiss from close or
        // the timeout.
        compositeLifecycleSubscribe(
            viewModel.callCheckoutOrderCancelWebservice(),
            "cancelOrderObservable", Lifecycle.Event.ON_DESTROY
        ) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext()) {
            override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
                // Overrides key handling without calling super. It reports a key as handled only
                // for a back key event whose action is ACTION_UP.
                return keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
            }

            override fun setContentView(view: View) {
                super.setContentView(view)

                // Opens fully expanded when shown, skips the collapsed state and sizes to its
                // content. Touching outside does not close it.
                val ogBottomSheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.design_bottom_sheet))
                setOnShowListener { ogBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED }
                ogBottomSheetBehavior.skipCollapsed = true
                ogBottomSheetBehavior.isFitToContents = true

                setCanceledOnTouchOutside(false)

                // The content view's parent is the sheet container, and its CoordinatorLayout
                // params carry the BottomSheetBehavior. Both casts throw if that layout is not in
                // place.
                val parentView = view.parent as View
                val params = parentView.layoutParams as CoordinatorLayout.LayoutParams
                val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>

                bottomSheetBehavior.isFitToContents = true
                val behavior = BottomSheetBehavior.from(parentView)
                // Not hideable, so it cannot be swiped away. The peek height is reset to the
                // sheet's height on each state change, so a collapse settles at full height.
                behavior.isHideable = false
                behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        behavior.peekHeight = bottomSheet.height
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                })
            }

        }
    }
}
