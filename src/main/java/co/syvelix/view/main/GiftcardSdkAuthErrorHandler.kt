/*
 * Error callback for giftcard SDK auth: it logs the failure, hides the loading indicator and hands
 * the error to the giftcard checkout error handling.
 */
package co.syvelix.view.main

import android.net.Uri
import co.syvelix.data.model.pojo.common.dismissLoadingIndicatorMessage
import co.syvelix.util.EventType
import co.syvelix.util.logEvent

internal class GiftcardSdkAuthErrorHandler(
    private val activity: MainActivity,
    private val uri: Uri
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        activity.logEvent(
            EventType.ERROR, "ZipSDK",
            label = "auth", value = it.localizedMessage
        )
        activity.navModel.loadingIndicatorSubject.onNext(dismissLoadingIndicatorMessage)
        // Passes the original uri and asks for an immediate redirect.
        activity.giftcardViewModel.handleGiftcardCheckoutError(it, uri, immediateRedirect = true)
    }
}
