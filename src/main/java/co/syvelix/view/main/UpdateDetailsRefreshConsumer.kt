/*
 * Asks the customer repository to refresh on every verification result, whichever result arrived.
 */
package co.syvelix.view.main

import co.syvelix.view.main.MainActivityDeeplinkHelperImpl.OCRVerificationResult
import io.reactivex.functions.Consumer

class UpdateDetailsRefreshConsumer(
    private val activity: MainActivity
) : Consumer<OCRVerificationResult> {
    override fun accept(result: OCRVerificationResult) {
        activity.customerRepository.refresh()
    }
}
