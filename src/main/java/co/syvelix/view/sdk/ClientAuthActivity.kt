/*
 * Runs a client authorization flow for an outside caller. It reads a merchant name, icon, client
 * id and secret from the launching intent, has the user log in or verify a PIN, swaps the
 * credentials for a token and asks the user to accept it in ClientAuthAgreementFragment. onCreate
 * checks the extras and starts the login or PIN screen. A PASSED value on pincodeStatus then
 * triggers clientSDKLogin, whose result either shows the agreement or ends with a failure.
 * responseData carries the serialized token from that call to complete() and across recreation,
 * and the fragment's buttons end the flow through complete or cancel.
 */
package co.syvelix.view.sdk

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import androidx.appcompat.content.res.AppCompatResources

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.sdk.AuthSDKResponse
import co.syvelix.di.AuthManager
import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.util.logNonFatalException
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.login.LoginActivity
import co.syvelix.view.pin.ZipPinActivity

import io.reactivex.subjects.BehaviorSubject

import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.wrapContent
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

class ClientAuthActivity : AbstractActivity(), ClientAuthAgreementFragment.ClientAuthListenerCallback {

    private val authManager: AuthManager by inject()

    private lateinit var merchantName: String
    private lateinit var merchantIcon: Drawable
    private lateinit var clientId: String
    private lateinit var clientSecret: String

    /**
     * Looked up from Koin under the PIN_CODE name on each access; this activity pushes REQUIRED
     * into it and reacts only to PASSED.
     */
    private val pincodeStatus: BehaviorSubject<PincodeStatus>
        get() = ZipApp.context.getKoin().get(name = KoinName.PIN_CODE.name)

    /**
     * Set only by a successful token call or by restored state, and read by complete() and
     * onSaveInstanceState.
     */
    private lateinit var responseData: String

    /**
     * Reached only from the agreement fragment, which showAuthAgreement adds after responseData is
     * assigned, so the lateinit read here has a value.
     */
    override fun complete() {
        val responseDataIntent = Intent().apply {
            putExtra(ZIP_CLIENT_AUTH_STATE_KEY, responseData)
        }
        setResult(ZIP_RESULT_OK, responseDataIntent)
        finish()
    }

    override fun cancel() {
        val responseDataIntent = Intent().apply {
            putExtra(ZIP_CLIENT_OAUTH_ERROR_EXTRA_KEY, resources.getString(R.string.sdk_client_cancelled_error))
        }
        setResult(ZIP_RESULT_CANCELLED, responseDataIntent)
        finish()
    }

    /**
     * On success the token response becomes a JSON string and the agreement is shown; on error the
     * throwable is logged and the caller gets ZIP_RESULT_FAILED with a generic message.
     */
    private fun getClientTokenSubscriber(): (data: ApiResult<AuthSDKResponse>) -> Unit = {
        when (it) {
            is ApiSuccess<AuthSDKResponse> -> {
                responseData = it.data.toJsonSerialized()
                showAuthAgreement()
            }
            is ApiError -> {
                logNonFatalException(it.throwable)
                val errorIntent = Intent().apply {
                    putExtra(ZIP_CLIENT_OAUTH_ERROR_EXTRA_KEY, resources.getString(R.string.sdk_client_generic_error))
                }
                setResult(ZIP_RESULT_FAILED, errorIntent)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen frame with a centered spinner shown while waiting; its id is the container
        // showAuthAgreement adds the fragment to.
        frameLayout {
            id = R.id.sdkClientAuth
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            setBackgroundColorAttr(R.attr.colorSurface)
            progressBar {
                isIndeterminate = true
                indeterminateTintList = AppCompatResources.getColorStateList(context, R.color.zipActiveBlue)
            }.lparams(wrapContent, wrapContent, Gravity.CENTER)
        }

        // On a missing extra the result and finish() are already set, so returning skips the login
        // screens and the subscription.
        if (!extractAndValidateIntents()) return

        if (savedInstanceState != null) {
            // Recreated: the login or PIN screen started before answers this instance. An agreement
            // already shown comes back through the fragment manager, its token through onSaveInstanceState.
            savedInstanceState.getString(ZIP_CLIENT_AUTH_STATE_KEY)?.let {
                responseData = it
                return
            }
        } else if (!authManager.isLoggedIn()) {
            startActivityForResult(intentFor<LoginActivity>()
                .putExtra("client_auth_login", true), CLIENT_AUTH_LOGIN_RC)
        } else {
            // A BehaviorSubject replays its latest value to a new subscriber, so pushing REQUIRED
            // first means an earlier PASSED cannot trigger the token call before the PIN is
            // entered.
            pincodeStatus.onNext(PincodeStatus.REQUIRED)
            startActivityForResult<ZipPinActivity>(
                999,
                Pair("mode", ZipPinActivity.Companion.Mode.PIN_VERIFICATION.name)
            )
        }

        // Once the pin is verified, exchange the client credentials for a token
        val pinObservable = pincodeStatus
            .filter { it == PincodeStatus.PASSED }
            .switchMap { authManager.clientSDKLogin(clientId, clientSecret) }

        // switchMap drops a token request still in flight when another PASSED arrives and starts a
        // new one.
        lifecycleSubscribe(pinObservable, getClientTokenSubscriber())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Skipped until the token exists; a recreation before then runs the subscription again
        // instead of restoring.
        if (::responseData.isInitialized) {
            outState.putString(ZIP_CLIENT_AUTH_STATE_KEY, responseData)
        }
    }

    private fun extractAndValidateIntents(): Boolean {
        // Extras are checked in order name, icon, client id, secret; the first one missing
        // finishes with its message and returns false.
        val merchantName = intent?.extras?.getString(ZIP_MERCHANT_NAME_EXTRA_KEY) ?: return false.also { finishWithInvalidParamsError("No client id specified") }
        this.merchantName = merchantName

        val merchantIcon = intent?.extras?.getByteArray(ZIP_MERCHANT_ICON_EXTRA_KEY)?.let {
            BitmapDrawable(resources, BitmapFactory.decodeByteArray(it, 0, it.size))
        } ?: return false.also { finishWithInvalidParamsError("No merchant icon") }
        this.merchantIcon = merchantIcon

        val clientId = intent?.extras?.getString(ZIP_CLIENT_ID_KEY) ?: return false.also { finishWithInvalidParamsError("No client id specified") }
        this.clientId = clientId

        val clientSecret = intent?.extras?.getString(ZIP_CLIENT_SECRET_EXTRA_KEY) ?: return false.also { finishWithInvalidParamsError("No client secret specified") }
        this.clientSecret = clientSecret

        return true
    }

    private fun finishWithInvalidParamsError(error: String) {
        val errorIntent = Intent().apply {
            putExtra(ZIP_CLIENT_OAUTH_ERROR_EXTRA_KEY, error)
        }
        setResult(ZIP_RESULT_FAILED, errorIntent)
        finish()
    }

    private fun showAuthAgreement() {
        supportFragmentManager.beginTransaction()
            .apply {
                setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down, 0, 0)
                // The !! holds because extractAndValidateIntents already required this extra; the
                // raw bytes, not the decoded drawable, go into the fragment's arguments.
                add(R.id.sdkClientAuth, ClientAuthAgreementFragment.newInstance(merchantName, intent.getByteArrayExtra(ZIP_MERCHANT_ICON_EXTRA_KEY)!!))
            }.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            999 -> {
                // Only a cancelled PIN screen ends the flow here, with no error extra; other
                // results leave the activity waiting on pincodeStatus.
                if (resultCode == Activity.RESULT_CANCELED) {
                    setResult(ZIP_RESULT_CANCELLED)
                    finish()
                }
            }
        }
    }
}
