/*
 * Handles Braze push broadcasts for a signed-in customer. When a notification is opened, web links
 * go to the browser, and app-scheme links first store any referral text and then open InitActivity
 * with the link as its data. Pushes received without a uri are data pushes: they update customer
 * segments, JTBD/top-stores ids, the OCR verification result or the rewards-redeemed signal. These
 * received-push handlers run in a fixed order, and the first one that claims the payload ends
 * processing. Results leave the receiver through UserPreferences, the repository and Koin-injected
 * Rx subjects.
 */
package co.syvelix.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import co.syvelix.R
import co.syvelix.data.model.pojo.referfriend.ReferAFriendModel
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.CustomerPropertyRepository
import co.syvelix.di.AuthManager
import co.syvelix.di.KoinName
import co.syvelix.util.BrazeNotificationInvalidURLException
import co.syvelix.util.ZipLogger
import co.syvelix.util.logNonFatalException
import co.syvelix.util.openUriInBrowser
import co.syvelix.util.toListAndRemoveSpaces
import co.syvelix.util.validateStringListValuesAreInts
import co.syvelix.view.welcome.InitActivity

import com.appboy.Appboy

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.intentFor
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class BrazePushNotificationReceiver : BroadcastReceiver(), ZipLogger, KoinComponent {
    private val onboardingStageSubject: BehaviorSubject<OnboardingStage> by inject(
        name = KoinName.ONBOARDING_STAGE.name
    )
    /**
     * A PublishSubject, so only observers already subscribed when a push arrives see the OCR
     * result.
     */
    private val ocrVerificationResultSubject: PublishSubject<Boolean> by inject(
        name = KoinName.OCR_VERIFICATION_RESULT.name
    )
    private val rewardsRedeemedSignalSubject: PublishSubject<Unit> by inject(
        name = KoinName.REWARDS_REDEEMED_SIGNAL.name
    )
    private val authManager: AuthManager by inject()
    private val customerPropertyRepository by inject<CustomerPropertyRepository>()

    /**
     * Returns null when the "uri" extra is absent, which is how onReceive tells link pushes from
     * data-only pushes.
     */
    private fun getPushUri(intent: Intent): Uri? {
        val pushUri = intent.getStringExtra("uri")
        if (pushUri != null) return Uri.parse(pushUri)
        return null
    }

    private fun getKeyValuePairs(intent: Intent): Bundle? {
        return intent.getBundleExtra("extra")
    }

    /**
     * Returns true only when all four invite values are non-blank and stored. For example, a
     * normal push lacking invite_sms returns false and writes nothing. One with invite_nav set to
     * "" resets the stored referral to EMPTY.
     */
    private fun handleReferralKeyValues(
        keyValuePairs: Bundle?,
        isJtbdOrTopStoresBanner: Boolean = false
    ): Boolean {
        if (keyValuePairs == null) return false
        val referral = ReferAFriendModel()
        listOf(
            keyValuePairs.getString("invite_heading") to { value: String -> referral.inviteHeading = value },
            keyValuePairs.getString("invite_description") to { value: String -> referral.inviteDescription = value },
            keyValuePairs.getString("invite_sms") to { value: String -> referral.inviteSms = value },
            keyValuePairs.getString("invite_nav") to { value: String -> referral.inviteNav = value }
        ).run {
            // Outside a JTBD/top stores push, a missing referral key leaves the stored referral untouched
            return if (!isJtbdOrTopStoresBanner && any { it.first == null }) {
                false
            } else if (all { it.first?.isNotBlank() == true }) {
                forEach { (requiredValue, receiverMethod) ->
                    requiredValue?.let { receiverMethod.invoke(it) }
                }
                UserPreferences.referral = referral
                true
            } else {
                UserPreferences.referral = ReferAFriendModel.EMPTY
                false
            }
        }
    }

    /**
     * Claims the push whenever either key is present, even if both are blank, so the OCR and
     * rewards handlers are then skipped.
     */
    private fun handleJtbdTopStoresKeyValues(
        keyValuePairs: Bundle?
    ): Boolean {
        if (keyValuePairs == null) return false
        val jtbdValues = keyValuePairs.getString("jtbd")
        val topStoresValues = keyValuePairs.getString("top_stores")
        if (jtbdValues == null && topStoresValues == null) return false
        listOf(
            jtbdValues to { ids: String? -> UserPreferences.jtbdLatestIds = ids },
            topStoresValues to { ids: String? -> UserPreferences.topStoresLatestsIds = ids }
        ).forEach { (stringValues, receiverMethod) ->
            if (stringValues != null) {
                // A non-blank value is passed through the space-removal and int-validation
                // helpers, then rejoined with commas. A key that is absent leaves its stored ids
                // as they are.
                if (stringValues.isNotBlank()) {
                    receiverMethod.invoke(
                        stringValues.toListAndRemoveSpaces().validateStringListValuesAreInts().joinToString(
                            ","
                        )
                    )
                } else {
                    // A blank value stores null, clearing the previously saved ids.
                    receiverMethod.invoke(null)
                }
            }
        }
        // Referral text in a JTBD/top-stores push is applied with missing keys allowed. Its result
        // does not affect the return value.
        handleReferralKeyValues(keyValuePairs, true)
        return true
    }

    /**
     * String.toBoolean is true only for "true" in any letter case, so any other value emits false.
     * The push is still claimed.
     */
    private fun handleOCRKeyValues(keyValuePairs: Bundle?): Boolean {
        keyValuePairs?.let {
            it.getString("ocr_passed_verification")?.let { ocr_result ->
                ocrVerificationResultSubject.onNext(ocr_result.toBoolean())
                return true
            }
        }
        return false
    }

    private fun handleRewardsKeyValues(
        keyValuePairs: Bundle?
    ): Boolean {
        keyValuePairs?.let {
            // The key claims the push even when it is false; the signal is emitted only for true.
            it.getString("redeemed")?.let { redeemed ->
                if (redeemed.toBoolean()) {
                    rewardsRedeemedSignalSubject.onNext(Unit)
                }
                return true
            }
        }
        return false
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val userId = Appboy.getInstance(context).currentUser?.userId
            // Nothing is handled without a Braze user, a "-1" user id, a logged-out session or a
            // missing customer id.
            if (userId == null || userId == "-1" || !authManager.isLoggedIn() || UserPreferences.customerId == null) return

            when (intent.action) {
                "co.syvelix.intent.APPBOY_NOTIFICATION_OPENED" -> {
                    // An opened notification without a uri does nothing.
                    val pushUri = getPushUri(intent) ?: return
                    // Any other scheme throws, and the catch below only logs it.
                    when (pushUri.scheme) {
                        "http", "https" -> context.openUriInBrowser(pushUri, false, true)
                        // The app's deep-link scheme comes from a string resource, so it is read
                        // at runtime.
                        context.getString(R.string.deep_link_app_scheme) -> {
                            // Custom Action when the notification is opened
                            handleReferralKeyValues(getKeyValuePairs(intent))

                            val deepLinkIntent = context.intentFor<InitActivity>()
                            // Required because a receiver's context is not an Activity.
                            deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            deepLinkIntent.data = pushUri
                            context.startActivity(deepLinkIntent)
                        }
                        else -> throw BrazeNotificationInvalidURLException(pushUri.toString())
                    }
                }
                "co.syvelix.intent.APPBOY_PUSH_RECEIVED" -> {
                    val pushUri = getPushUri(intent)
                    // Pushes carrying a uri are acted on only when opened.
                    if (pushUri != null) return
                    // Custom Action when the notification is received
                    getKeyValuePairs(intent)?.let { keyValue ->
                        // Handle customer segments updates and return in case of success
                        keyValue.getString("segments")?.let { customerSegments ->
                            customerPropertyRepository.updateCustomerSegments(customerSegments)
                            // Returning here leaves onReceive, so a segments push skips every
                            // later handler.
                            return
                        }
                    }
                    // Order matters: each handler returning true stops the ones after it.
                    if (handleJtbdTopStoresKeyValues(getKeyValuePairs(intent))) return
                    if (handleOCRKeyValues(getKeyValuePairs(intent))) return
                    if (handleRewardsKeyValues(getKeyValuePairs(intent))) return
                }
                else -> return
            }
        } catch (e: Exception) {
            // Exceptions are logged as non-fatal so a bad payload cannot crash the broadcast.
            e.logNonFatalException()
        }
    }
}

private const val OCR_VERIFICATION_RESULT_BRAZE_KEY = "ocr_passed_verification"
private const val REWARDS_REDEEMED_RESULT_BRAZE_KEY = "redeemed"

// Braze Intent
const val notificationReceived = "co.syvelix.intent.APPBOY_PUSH_RECEIVED"
/**
 * These match the action strings compared in onReceive.
 */
const val notificationOpened = "co.syvelix.intent.APPBOY_NOTIFICATION_OPENED"
