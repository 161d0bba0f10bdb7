/*
 * Listens to Braze in-app message events and records the type of each received message. For app
 * review messages, it turns button taps and dismissals into user attributes, analytics events and
 * actions pushed to the subject. onInAppMessageReceived stores the type from the message extras in
 * the shared iamType field. The dismiss and button handlers branch on that field, so they rely on
 * the receive callback having run first for the same message. Subscribers of the subject decide
 * what each emitted action does. The remaining callbacks do nothing.
 */
package co.syvelix.util.appboy

import android.app.Application
import android.view.View
import co.syvelix.util.ZipLogger
import co.syvelix.util.logEvent
import co.syvelix.util.setBrazeUserAttribute
import com.appboy.models.IInAppMessage
import com.appboy.models.MessageButton
import com.appboy.ui.inappmessage.InAppMessageCloser
import com.appboy.ui.inappmessage.InAppMessageOperation
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener
import io.reactivex.subjects.PublishSubject

class ZipInAppMessageManagerListener(
    private val app: Application,
    private val inAppMessageActionSubject: PublishSubject<InAppMessageButtonAction>
) : IInAppMessageManagerListener, ZipLogger {

    /**
     * Type of the most recently received message. It starts as UNKNOWN and keeps its last value
     * when a null message arrives.
     */
    private var iamType: ZipInAppMessageType = ZipInAppMessageType.UNKNOWN

    override fun onInAppMessageReceived(inAppMessage: IInAppMessage?): Boolean {
        inAppMessage?.let {
            // A message with no recognised type key or value sets this to UNKNOWN, so an earlier
            // APP_REVIEW does not carry over to it.
            iamType = getIAMType(it)
        }
        return false
    }

    override fun beforeInAppMessageDisplayed(inAppMessage: IInAppMessage?): InAppMessageOperation {
        return InAppMessageOperation.DISPLAY_NOW
    }

    override fun afterInAppMessageViewOpened(
        inAppMessageView: View?,
        inAppMessage: IInAppMessage?
    ) {
    }

    override fun beforeInAppMessageViewOpened(
        inAppMessageView: View?,
        inAppMessage: IInAppMessage?
    ) {
    }

    override fun afterInAppMessageViewClosed(inAppMessage: IInAppMessage?) {
    }

    override fun beforeInAppMessageViewClosed(
        inAppMessageView: View?,
        inAppMessage: IInAppMessage?
    ) {
    }

    override fun onInAppMessageDismissed(inAppMessage: IInAppMessage?) {
        // Only app review dismissals are recorded, as a "Not now" decision; dismissals of other
        // types are ignored.
        when (iamType) {
            ZipInAppMessageType.APP_REVIEW -> {
                app.setBrazeUserAttribute("rateus_decision", "RateUs_Not_Now")
                app.logEvent(
                    page = "rate_us",
                    label = "Not now"
                )
            }
            else -> {
            }
        }
    }

    override fun onInAppMessageClicked(
        inAppMessage: IInAppMessage?,
        inAppMessageCloser: InAppMessageCloser?
    ): Boolean {
        return false
    }

    override fun onInAppMessageButtonClicked(
        inAppMessage: IInAppMessage?,
        button: MessageButton?,
        inAppMessageCloser: InAppMessageCloser?
    ): Boolean {
        when (iamType) {
            ZipInAppMessageType.APP_REVIEW -> {
                button?.let {
                    // Button ids decide the outcome. Id 0 records a negative decision and emits
                    // SEND_EMAIL, and id 1 records a positive one and emits RATE_IN_PLAY_STORE.
                    // Any other id emits UNKNOWN without logging, and a null button emits nothing.
                    when (it.id) {
                        0 -> {
                            app.setBrazeUserAttribute("rateus_decision", "RateUs_Negative")
                            app.logEvent(
                                page = "rate_us",
                                label = "Negative"
                            )

                            inAppMessageActionSubject.onNext(InAppMessageButtonAction.SEND_EMAIL)
                        }
                        1 -> {
                            app.setBrazeUserAttribute("rateus_decision", "RateUs_Positive")
                            app.logEvent(
                                page = "rate_us",
                                label = "Positive"
                            )

                            // redirect user to play store
                            inAppMessageActionSubject.onNext(InAppMessageButtonAction.RATE_IN_PLAY_STORE)
                        }
                        else -> inAppMessageActionSubject.onNext(InAppMessageButtonAction.UNKNOWN)
                    }
                }
            }
            else -> {
            }
        }
        return false
    }

    /**
     * Takes the first extras key that matches IAM_TYPE_REGEX and compares its value with each enum
     * name in order. It returns the first match, or UNKNOWN when the extras, key, value or match
     * is missing.
     */
    private fun getIAMType(inAppMessage: IInAppMessage): ZipInAppMessageType {
        inAppMessage.extras?.let { extras ->
            extras.keys.firstOrNull { IAM_TYPE_REGEX.matches(it) }?.let { iamTypeKey ->
                extras[iamTypeKey]?.let { iamType ->
                    ZipInAppMessageType.values().forEach {
                        // Each underscore in the name may match an underscore or a space, and the
                        // whole value must match. So "app review" and "App_Review" give
                        // APP_REVIEW, but "app reviews" does not.
                        val enumerationPattern = it.name.replace("_", "[_ ]").toRegex(RegexOption.IGNORE_CASE)
                        if (enumerationPattern.matches(iamType)) {
                            return it
                        }
                    }
                }
            }
        }
        return ZipInAppMessageType.UNKNOWN
    }
}
