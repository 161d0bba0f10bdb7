/*
 * Receives the giftcard checkout outcome from the SDK and routes it. Success goes to the giftcard
 * view model, an error is logged and reported, and a cancel is only tracked.
 */
package co.syvelix.view.main

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.sdk.intra.Zip
import co.syvelix.sdk.intra.data.model.ZipSDKError
import co.syvelix.sdk.intra.data.model.ZipSDKInternalResult
import co.syvelix.util.EventType
import co.syvelix.util.logBrazeCustomEvent
import co.syvelix.util.logEvent

internal class GiftcardSdkCheckoutResultHandler(
    private val activity: MainActivity
) : Zip.ZipSDKResultHandler<ZipSDKInternalResult> {

    override fun onSuccess(result: ZipSDKInternalResult) {
        activity.giftcardViewModel.handleGiftcardSuccessResponse(result)
    }

    override fun onError(error: ZipSDKError) {
        // The SDK error details are not passed on, so only a generic checkout error is raised.
        activity.logEvent(EventType.ERROR, "ZipSDK", label = "checkout")
        activity.giftcardViewModel.handleGiftcardCheckoutError()
    }

    override fun onCancel() {
        activity.logEvent(EventType.USER_ACTION, "ZipSDK", action = "click", label = "Cancel")
        // A cancel records a Braze custom event with the view model's SDK tracking data.
        logBrazeCustomEvent(
            context = ZipApp.context,
            customEventRes = R.string.braze_custom_event_sdk_cancelled,
            sdkTrackingData = activity.giftcardViewModel.giftcardSDKBrazeTrackingData
        )
    }
}
