/*
 * Routes challenge-required errors to challenge screens through the shared notification channel. A
 * coroutine that catches a ZipSDKException runs challengeMediator, which sends the challenge under
 * "notification_challenge_required" and then handles a Boolean sent under
 * "notification_challenge_completed". An activity that has called interceptChallenges receives
 * that challenge and starts a screen, using a request code for each challenge type. When the
 * screen returns, the activity must pass the result to handleChallengeResult, which sends the
 * completion Boolean that the mediator reacts to.
 */
package co.syvelix.sdk.login.internal.module

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import co.syvelix.sdk.core.internal.data.model.api.challenge.ApiChallenge
import co.syvelix.sdk.core.internal.data.model.api.challenge.ApiChallengeType
import co.syvelix.sdk.core.internal.error.ZipSDKException
import co.syvelix.sdk.core.internal.helper.ext.launchWithErrorHandler
import co.syvelix.sdk.core.internal.helper.ext.requireChallenge
import co.syvelix.sdk.core.internal.helper.ext.zipSDKLogger
import co.syvelix.sdk.core.internal.module.notificationChannel
import co.syvelix.sdk.core.internal.module.receiveNotification
import co.syvelix.sdk.core.internal.module.subscribeNotifications
import co.syvelix.sdk.core.internal.ui.base.AbstractActivity
import co.syvelix.sdk.login.R
import co.syvelix.sdk.login.internal.ui.AuthActivity
import co.syvelix.sdk.login.internal.ui.challenge.ChallengeActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Challenge Module
 */

internal object ChallengeModule {

    /**
     * Request codes 10003 to 10005 identify which challenge screen was started, and
     * handleChallengeResult ignores every other request code, so these values must not clash with
     * other request codes the host activity uses.
     */
    private const val TWO_FACTOR_REQ_CODE = 10003

    private const val WEB_LOGIN_REQ_CODE = 10004

    private const val APP_LOGIN_REQ_CODE = 10005

    // Result code reported by the challenge screens when the challenge was completed
    private const val CHALLENGE_COMPLETED_RESULT_CODE = 50001

    /**
     * Runs inside the caller's lifecycle scope. On false the original exception is thrown again,
     * so the failed call surfaces as if no challenge had been tried. On true, the callback
     * receives the same scope, for example to repeat the call that failed.
     */
    val challengeMediator: suspend LifecycleCoroutineScope.(
        throwable: ZipSDKException,
        onChallengeCompleted: (lifecycleScope: LifecycleCoroutineScope) -> Unit
    ) -> Unit = { throwable, onChallengeCompleted ->
        notificationChannel.send("notification_challenge_required" to throwable.requireChallenge())
        notificationChannel.receiveNotification("notification_challenge_completed") { success: Boolean ->
            if (!success) throw throwable
            zipSDKLogger.debug("Challenge completed successfully!")
            // this is the LifecycleCoroutineScope receiver of the mediator lambda.
            onChallengeCompleted(this)
        }
    }

    /**
     * Each challenge that arrives on the channel starts one screen. The returned Job lets the
     * caller cancel the subscription, and errors go to the activity's defaultErrorHandler.
     */
    fun interceptChallenges(act: AbstractActivity): Job = with(act) {
        launchWithErrorHandler(defaultErrorHandler) {
            notificationChannel.subscribeNotifications("notification_challenge_required") { challenge: ApiChallenge ->
                when (challenge.type) {
                    // Only challenge.id is passed to the 2FA screen, while both login types pass
                    // the whole ApiChallenge.
                    ApiChallengeType.TWO_FACTOR -> {
                        zipSDKLogger.debug("Challenge type '2FA' intercepted")
                        startActivityForResult(
                            ChallengeActivity::class.java,
                            TWO_FACTOR_REQ_CODE,
                            R.anim.co_syvelix_slide_up to 0,
                            "zip_api_challenge" to challenge.id,
                        )
                    }
                    // Web and app login both open AuthActivity, so only the request code tells
                    // their results apart.
                    ApiChallengeType.WEB_LOGIN -> {
                        zipSDKLogger.debug("Challenge type 'Web Login' intercepted")
                        startActivityForResult(
                            AuthActivity::class.java,
                            WEB_LOGIN_REQ_CODE,
                            R.anim.co_syvelix_slide_up to 0,
                            "zip_api_challenge" to challenge,
                        )
                    }
                    ApiChallengeType.APP_LOGIN -> {
                        zipSDKLogger.debug("Challenge type 'App Login' intercepted")
                        startActivityForResult(
                            AuthActivity::class.java,
                            APP_LOGIN_REQ_CODE,
                            R.anim.co_syvelix_slide_up to 0,
                            "zip_api_challenge" to challenge,
                        )
                    }
                    else -> { /* no-op */ }
                }
            }
        }
    }

    /**
     * Any result code other than 50001 counts as failure, including Activity.RESULT_CANCELED. For
     * example, requestCode 10004 with resultCode 0 sends false, and the mediator throws the
     * original exception again.
     */
    fun handleChallengeResult(act: AbstractActivity, requestCode: Int, resultCode: Int) {
        when (requestCode) {
            TWO_FACTOR_REQ_CODE, WEB_LOGIN_REQ_CODE, APP_LOGIN_REQ_CODE -> {
                val challengeSuccess = resultCode == CHALLENGE_COMPLETED_RESULT_CODE
                act.launch {
                    notificationChannel.send("notification_challenge_completed" to challengeSuccess)
                }
            }
            else -> { /* no-op */ }
        }
    }

    // Starts the given activity for a result with the extras put into its intent,
    // then applies the enter transition
    private fun FragmentActivity.startActivityForResult(
        activityClass: Class<out Activity>,
        requestCode: Int,
        transition: Pair<Int, Int>,
        vararg extras: Pair<String, Any?>,
    ) {
        val intent = Intent(this, activityClass)
        for ((key, value) in extras) {
            // A null value, or a value of none of the listed types, is not added to the intent.
            // Bundle is checked before Parcelable because a Bundle is also Parcelable, and this
            // order selects the Bundle overload.
            when (value) {
                is String -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Byte -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
            }
        }
        ActivityCompat.startActivityForResult(this, intent, requestCode, null)
        // This call comes after the start call so that it applies to that start. The exit
        // animation id 0 means the current activity gets no exit animation.
        overridePendingTransition(transition.first, transition.second)
    }
}
