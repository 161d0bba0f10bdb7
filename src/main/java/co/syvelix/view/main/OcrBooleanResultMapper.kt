/*
 * Maps a boolean OCR verification outcome to the result enum, where true gives SUCCESS and false
 * gives FAILURE.
 */
package co.syvelix.view.main

import co.syvelix.view.main.MainActivityDeeplinkHelperImpl.OCRVerificationResult
import io.reactivex.functions.Function

internal object OcrBooleanResultMapper : Function<Boolean, OCRVerificationResult> {
    override fun apply(it: Boolean): OCRVerificationResult {
        return if (it) OCRVerificationResult.SUCCESS else OCRVerificationResult.FAILURE
    }
}
