/*
 * Consumer that refreshes the wallet repository after every OCR verification result, whatever its
 * value.
 */
package co.syvelix.view.main

import co.syvelix.view.main.MainActivityDeeplinkHelperImpl.OCRVerificationResult
import io.reactivex.functions.Consumer

internal class OcrResultRefreshConsumer(private val activity: MainActivity)
    : Consumer<OCRVerificationResult> {
    override fun accept(result: OCRVerificationResult) {
        activity.walletRepository.refresh()
    }
}
