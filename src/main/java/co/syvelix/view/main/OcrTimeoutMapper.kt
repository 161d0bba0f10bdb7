/*
 * Maps any Long emission to TIMEOUT and ignores its value, so a Long source such as a timer can
 * yield a result.
 */
package co.syvelix.view.main

import co.syvelix.view.main.MainActivityDeeplinkHelperImpl.OCRVerificationResult
import io.reactivex.functions.Function

object OcrTimeoutMapper : Function<Long, OCRVerificationResult> {
    override fun apply(timeoutTick: Long): OCRVerificationResult =
        OCRVerificationResult.TIMEOUT
}
