/*
 * Converts a Boolean outcome into SUCCESS for true or FAILURE for false; it never yields TIMEOUT
 * or any other value.
 */
package co.syvelix.view.main

import co.syvelix.view.main.MainActivityDeeplinkHelperImpl.OCRVerificationResult
import io.reactivex.functions.Function

object ResultFromBooleanMapper: Function<Boolean, OCRVerificationResult> {
    override fun apply(success: Boolean): OCRVerificationResult =
        if (success) {
            OCRVerificationResult.SUCCESS
        } else {
            OCRVerificationResult.FAILURE
        }
}
