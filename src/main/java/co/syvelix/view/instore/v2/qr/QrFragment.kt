/*
 * Runs the in-store QR scan screen: the camera decodes continuously, and the first code read while
 * in the SCANNING state switches the screen to CHECKOUT, pauses the camera and plays a zoom and
 * capture animation. At the same time the view model fetches the order and the accounts for the
 * scanned URL. The account matching productType is then checked against the order amount to open
 * either the purchase confirmation or the payment failure dialog. currentState decides whether
 * decoded results are accepted and whether the camera resumes on onResume. Errors and dialog
 * cancellations return to scanning, either at once or after captureDelayTime.
 */
package co.syvelix.view.instore.v2.qr

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.pojo.instore.QrCheckoutModel
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.checkout.qr.QrCheckoutOrderResponse
import co.syvelix.data.model.service.convertToIOError
import co.syvelix.data.model.service.wallet.AccountV3
import co.syvelix.data.model.service.wallet.AccountsV3Response
import co.syvelix.util.isZipUrl
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.instore.v2.paymentflow.ConfirmPurchaseDialogFragment
import co.syvelix.view.instore.v2.paymentflow.PaymentFailureDialogFragment
import co.syvelix.view.instore.v2.paymentflow.SimpleCallbackHandler
import co.syvelix.view.instore.v2.qr.helper.generateQrBitmap
import co.syvelix.view.instore.v2.qr.helper.qrCaptureAnim
import co.syvelix.view.instore.v2.qr.helper.qrZoomInAnim
import co.syvelix.view.instore.v2.qr.helper.qrZoomOutAnim
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The fragment is its own SimpleCallbackHandler, and it passes itself to
 * ConfirmPurchaseDialogFragment so that the dialog's cancel and error callbacks land in onCancel
 * and onError below.
 */
class QrFragment :
    AbstractFragment(),
    QRFragmentUi by QRFragmentUiImpl(),
    SimpleCallbackHandler {

    /**
     * Set only by newInstance, and read when a checkout result arrives. A fragment built any other
     * way throws on that first read because the property is lateinit.
     */
    internal lateinit var productType: ProductType

    private val vm: QrViewModel by viewModel()

    private var isTorchOn = false

    private var pulseAnimator: ObjectAnimator? = null

    companion object {
        fun newInstance(productType: ProductType): QrFragment {
            return QrFragment().apply {
                this.productType = productType
            }
        }
    }

    override val shouldHideBottomBar = true

    /**
     * Only SCANNING lets barcodeResult act. CHECKOUT blocks further decodes until
     * setState(SCANNING) is called again by an error, a cancel or the failure dialog.
     */
    private var currentState = QrState.SCANNING

    // Time to wait before returning to scanning after an error
    internal val captureDelayTime = 3000L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onStart() {
        super.onStart()

        // processQrCode runs before the state flips to CHECKOUT. Because the flip happens right
        // after, later frames that decode the same code are ignored.
        scannerView.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                if (currentState == QrState.SCANNING && result != null) {
                    processQrCode(result)
                    setState(QrState.CHECKOUT)
                }
            }
            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) = Unit
        })

        // isTorchOn survives onStop, so the torch comes back in the state the user left it when
        // the fragment restarts.
        scannerView.setTorch(isTorchOn)

        // Re-applying SCANNING on each start hides the overlay views and resumes the scanner. A
        // fragment that stopped mid-checkout keeps its CHECKOUT views instead.
        if (currentState == QrState.SCANNING) {
            setState(QrState.SCANNING)
        }

        // ----- RX Observers -----
        torchButton.trackedClicks()
            .lifecycleSubscribe {
                isTorchOn = !isTorchOn
                torchButton.isActivated = isTorchOn
                scannerView.setTorch(isTorchOn)
            }
        if (currentState == QrState.SCANNING) {
            qrFramePulseAnimation(true)
        }
    }

    override fun onStop() {
        // The animator is dropped as well as cancelled, so the next onStart builds a new one for
        // scanAreaView.
        pulseAnimator?.cancel()
        pulseAnimator = null
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // In CHECKOUT the camera stays paused on resume, so returning from a dialog does not start
        // decoding behind it.
        if (currentState == QrState.SCANNING) {
            resumeScanning()
        } else pauseScanning()
    }

    override fun onPause() {
        super.onPause()
        pauseScanning()
    }

    internal fun setState(state: QrState) {
        currentState = state
        when (state) {
            QrState.SCANNING -> {
                qrImageHolder.visibility = View.INVISIBLE
                qrImageZipLogo.visibility = View.INVISIBLE
                overlayBackground.visibility = View.INVISIBLE
                qrFramePulseAnimation(true)
                scannerView.resume()
            }
            QrState.CHECKOUT -> {
                // Set alpha BEFORE making visible
                overlayBackground.alpha = 0f
                // All three views start fully transparent, so none of them shows at full opacity
                // when made visible.
                qrImageHolder.alpha = 0f
                qrImageZipLogo.alpha = 0f

                // Now make views visible with alpha already set
                overlayBackground.visibility = View.VISIBLE
                qrImageZipLogo.visibility = View.VISIBLE
                qrImageHolder.visibility = View.VISIBLE

                // The pulse is paused, not cancelled, so the scan frame keeps whatever scale it
                // had when the code was caught.
                qrFramePulseAnimation(false)
                scannerView.pause()
            }
            else -> Unit
        }
    }

    /**
     * Shows the scanned QR code, plays the capture animation and starts the checkout
     * for the scanned URL.
     */
    private fun processQrCode(qrResult: BarcodeResult) {
        // The decoded text is used directly as the checkout URL, both for the on-screen QR image
        // and for the request.
        val url = qrResult.text
        val bm = generateQrBitmap(url)
        qrImageHolder.setImageBitmap(bm) // Load the generated QR into the hidden view used by the animator

        // Uses the generated QR code from the URL for the animator
        playQrAnimationSequence(qrResult, url)

        // The view model emits a pair: first is the order result and second is the accounts
        // result.
        vm.callQrCheckout(url)
            .lifecycleSubscribe { results ->
                when {
                    // Both calls must succeed to reach the balance check. Any other combination
                    // goes to the else branch.
                    results.first is ApiSuccess<QrCheckoutOrderResponse> && results.second is ApiSuccess<AccountsV3Response> -> {
                        try {
                            val orderResponse = (results.first as ApiSuccess<QrCheckoutOrderResponse>).data
                            val accountResponse = (results.second as ApiSuccess<AccountsV3Response>).data

                            // If no account matches productType, the error path below shows a
                            // message and returns to scanning.
                            val mainAccount = accountResponse.accounts.firstOrNull { acc -> acc.productType == productType }
                                ?: throw IllegalStateException("No account for product type")

                            // Check balance before navigating
                            mainAccount?.let { account ->
                                if (account.hasAvailableBalance(orderResponse)) {
                                    // A balance equal to the amount is enough, as
                                    // hasAvailableBalance uses >=.
                                    onSuccessfulOrder(
                                        QrCheckoutModel(
                                            consumerId = account.id,
                                            response = orderResponse,
                                            productType = productType,
                                        ),
                                    )
                                } else {
                                    onNotEnoughBalance()
                                }
                            }
                        } catch (throwable: Throwable) {
                            // This also catches the missing-account exception thrown above. Any
                            // throwable that convertToIOError does not map to NETWORK_ERROR gets
                            // the generic error message.
                            when (throwable.convertToIOError()) {
                                IOResponse.NETWORK_ERROR -> nav.messageSnackbarSubject.onNext(
                                    SnackbarMessage(R.string.snackbar_network_error_message),
                                )

                                else -> nav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.sdk_client_generic_error))
                            }
                            // The camera stays paused while the snackbar shows. After 3000 ms the
                            // screen returns to scanning.
                            launch {
                                delay(captureDelayTime)
                                setState(QrState.SCANNING) // Zoom out
                            }
                        }
                    }

                    else -> {
                        // Each result maps to its ApiError throwable, or to null if it succeeded.
                        // Only the order error picks the message. For example, if the order
                        // succeeded but the accounts call failed, errors is [null, t], first() is
                        // null, and the generic message is shown.
                        val errors = listOf(results.first, results.second).map {
                            (it as? ApiError<*>)?.throwable
                        }
                        when (errors.first()?.convertToIOError()) {
                            IOResponse.NETWORK_ERROR -> nav.messageSnackbarSubject.onNext(
                                SnackbarMessage(R.string.snackbar_network_error_message),
                            )

                            else -> nav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.sdk_client_generic_error))
                        }
                        launch {
                            delay(captureDelayTime)
                            setState(QrState.SCANNING) // Zoom out
                        }
                    }
                }
            }
    }

    /**
     * ZOOM IN ANIMATION → ZIP LOGO CAPTURE → ZOOM OUT ANIMATION
     */
    private fun playQrAnimationSequence(qrResult: BarcodeResult, url: String) {
        // The three helpers are called one after another inside a single coroutine. The checkout
        // request is started in parallel by processQrCode and does not wait for them.
        launch {
            qrFramePulseAnimation(false)

            // 1. QR Zoom-in
            qrZoomInAnim(qrResult)
            // 2. ZIP logo activation animation
            qrCaptureAnim(url.isZipUrl())
            // 3. QR Zoom-out
            qrZoomOutAnim(qrResult)
        }
    }

    // Handle user cancellation - zoom out and resume scanning
    override fun onCancel() {
        // The user cancelled the confirmation dialog, so the screen goes straight back to scanning
        // with no delay.
        setState(QrState.SCANNING)
    }

    /**
     * Success leaves the screen in CHECKOUT with the camera paused.
     */
    override fun onSuccess() = Unit

    // Handle user error - wait, then zoom out and resume scanning
    override fun onError(throwable: Throwable) {
        // The same 3000 ms delay as in the request error paths applies before scanning resumes.
        launch {
            delay(captureDelayTime)
            setState(QrState.SCANNING) // Zoom out
        }
    }

    // Handle successful order by navigating to the Payment Confirmation Screen
    internal fun onSuccessfulOrder(qrCheckoutModel: QrCheckoutModel) {
        // Passing this routes the dialog's onCancel, onError and onSuccess back to this fragment.
        val dialogFragment = ConfirmPurchaseDialogFragment.newInstance(qrCheckoutModel, this)
        parentChildNav.dialogFragmentSubject.onNext(dialogFragment)
    }

    // Handle navigating to Payment Unsuccessful Dialog Fragment
    internal fun onNotEnoughBalance() {
        // Only cancelling this dialog resumes scanning. Its onError and onSuccess do nothing, so
        // the screen stays in CHECKOUT if either of them fires.
        val dialogFragment = PaymentFailureDialogFragment.newInstance(
            object : SimpleCallbackHandler {
                override fun onCancel() {
                    setState(QrState.SCANNING)
                }

                override fun onError(throwable: Throwable) = Unit

                override fun onSuccess() = Unit
            },
        )
        parentChildNav.dialogFragmentSubject.onNext(dialogFragment)
    }

    // ========================================
    //  Camera & Torch Controls
    // ========================================

    private fun resumeScanning() {
        // Also called from onResume when the state is SCANNING. setState(SCANNING) resumes the
        // view directly.
        scannerView.resume()
    }

    private fun pauseScanning() {
        // Also runs on every onPause, whatever the state, so the camera never decodes while the
        // fragment is not resumed.
        scannerView.pause()
    }

    // ========================================
    //              ANIMATIONS
    // ========================================

    private fun qrFramePulseAnimation(start: Boolean) {
        // The animator is built once per start of the fragment and reused, so start and pause act
        // on the same instance.
        if (pulseAnimator == null) {
            // Create ObjectAnimator with property values
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                scanAreaView,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f),
            ).apply {
                // With REVERSE, each 310 ms run scales from the current size to 1.2 and back. One
                // full pulse takes 620 ms and repeats indefinitely.
                duration = 310L
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
            }
        }

        // start() on a paused animator restarts it from the beginning rather than continuing from
        // the paused point.
        if (start) pulseAnimator?.start() else pulseAnimator?.pause()
    }

    // We have enough balance if the available balance is greater than or equal to the purchase amount
    internal fun AccountV3.hasAvailableBalance(orderResponse: QrCheckoutOrderResponse): Boolean {
        // Both values are compared as doubles. For example, a balance of 50.0 against an amount of
        // 50.0 passes, while 49.99 against 50.0 fails and opens the failure dialog.
        return availableBalance.toDouble() >= orderResponse.order.amount.toDouble()
    }
}
