/*
 * Maps any Long emission to the TIMEOUT OCR result, and the value itself is never read.
 */
package co.syvelix.view.main

import co.syvelix.view.main.MainActivityDeeplinkHelperImpl.OCRVerificationResult
import io.reactivex.functions.Function

internal object OcrTimeoutResultMapper : Function<Long, OCRVerificationResult> {
    override fun apply(it: Long): OCRVerificationResult {
        return OCRVerificationResult.TIMEOUT
    }
}
