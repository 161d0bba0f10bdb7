/*
 * Reacts to a paired OCR verification result and wallet update result. It logs the OCR outcome and
 * gives feedback only when the wallet update succeeded. Success and timeout show a snackbar
 * through the activity's navModel subject, and failure shows an alert dialog.
 */
package co.syvelix.view.main

import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.isSuccess
import co.syvelix.data.model.service.wallet.Wallet
import co.syvelix.util.AnkoMaterialAlertDialogBuilder
import co.syvelix.util.logEvent
import co.syvelix.view.main.MainActivityDeeplinkHelperImpl.OCRVerificationResult

class OcrUnlockResultSubscriber(
    private val activity: MainActivity
) : Function1<Pair<OCRVerificationResult, ApiResult<Wallet>>, Unit> {
    override fun invoke(result: Pair<OCRVerificationResult, ApiResult<Wallet>>) {
        val (ocrResult, updateResult) = result
        // Logged before the success check, so the OCR outcome is tracked even when the wallet
        // update failed.
        activity.logEvent(
            page = "ocr_webview",
            action = "ocr_result",
            value = ocrResult.trackingValue
        )
        // A failed wallet update shows nothing here, whatever the OCR outcome was.
        if (updateResult.isSuccess()) {
            when (ocrResult) {
                OCRVerificationResult.SUCCESS ->
                    activity.navModel.messageSnackbarSubject.onNext(
                        SnackbarMessage(
                            R.string.account_info_unlock_success_message
                        )
                    )

                // Failure shows a dialog that the user closes with the positive button, which
                // calls DismissDialogHandler.
                OCRVerificationResult.FAILURE -> AnkoMaterialAlertDialogBuilder(activity).apply {
                    builder.setMessage(R.string.account_info_unlock_failure_message_body)
                    builder.setTitle(R.string.account_info_unlock_failure_message_title)
                    positiveButton("OKAY GOT IT", DismissDialogHandler)
                }.show()

                OCRVerificationResult.TIMEOUT ->
                    activity.navModel.messageSnackbarSubject.onNext(
                        SnackbarMessage(
                            R.string.ocr_braze_result_timeout_error
                        )
                    )

                else -> { /* no-op for this subscriber */ }
            }
        }
    }
}
