/*
 * Runs the PIN screen in setup, change or verification mode. Once typed text reaches PIN_LENGTH
 * characters, setup mode compares it with a first entry and other modes check it against
 * SecurePreferences. On success, PASSED is published on pincodeSubject, or a biometric setup
 * fragment replaces this one. On failure, the field shakes and the animator's end listener calls
 * refreshUI to clear the input and redraw the title and error text. In verification mode, failures
 * are counted and going over the maximum logs the user out.
 */
package co.syvelix.view.pin

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import co.syvelix.R
import co.syvelix.data.preferences.SecurePreferences
import co.syvelix.di.AuthManager
import co.syvelix.di.LogoutReason
import co.syvelix.di.PincodeStatus
import co.syvelix.service.timeout.isOverPinFailedAttemptsResetTimeout
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.ZipLogger
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.pin.ZipPinActivity.Companion.Mode.PIN_CHANGE
import co.syvelix.view.pin.ZipPinActivity.Companion.Mode.PIN_SETUP
import co.syvelix.view.pin.ZipPinActivity.Companion.Mode.PIN_VERIFICATION

import com.jakewharton.rxbinding3.appcompat.navigationClicks
import com.jakewharton.rxbinding3.widget.textChanges

import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.setTextResource
import org.jetbrains.anko.appcompat.v7.setNavigationIconResource
import org.koin.android.ext.android.inject

/**
 * Bundle key that keeps the first setup entry across saved state.
 */
private const val UNCONFIRMED_PIN_KEY = "unconfirmed_pin"

/**
 *
 * Pincode entry fragment
 *
 */
class ZipPinFragment : AbstractFragment(), ZipPinUI by (ZipPinUIImpl()), ZipLogger {

    companion object {
        fun newInstance(
            mode: ZipPinActivity.Companion.Mode,
            trackingFunnelName: String? = null,
            shouldSetupBiometric: Boolean = false
        ) = ZipPinFragment().apply {
            this.mode = mode
            this.trackingFunnelName = trackingFunnelName
            this.shouldSetupBiometric = shouldSetupBiometric
        }
    }

    private var mode by FragmentArgumentDelegate<ZipPinActivity.Companion.Mode?>()

    override val isBeforePincode = true

    override var trackingFunnelName: String? = null

    override val shouldTrackPageViews: Boolean
        get() = false

    override val trackingPageName = "pincode"

    /**
     * Empty means setup is on its first entry; non-empty means the next full entry is the
     * confirmation. Every failure clears it, so setup restarts at step one.
     */
    private var unconfirmedPin: String = ""

    // True if the user's biometrics should be enabled when they confirm their new PIN
    private var shouldSetupBiometric by FragmentArgumentDelegate<Boolean>()

    private val authManager: AuthManager by inject()

    /**
     * Lazy, so it is built on the first failure, after the view exists. The keyframes swing the
     * field sideways with shrinking amplitude over 600 ms and end back at 0.
     */
    private val pinFailureShakeAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(pincodeEditTxt, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
            .apply { duration = 600L }
            .apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    // Until this runs, the wrong entry stays visible. After a setup mismatch, the
                    // redraw shows the step-one title again, because pinAuthFailure has already
                    // emptied unconfirmedPin.
                    override fun onAnimationEnd(animator: Animator) {
                        // reset the pin entry once the shake has finished
                        refreshUI()
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }
                })
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(AnkoContext.create(requireContext(), this))

    override fun onResume() {
        super.onResume()
        pincodeEditTxt.requestFocus()
        // Once the reset timeout has passed, an old run of wrong entries no longer counts toward
        // the logout limit.
        if (isOverPinFailedAttemptsResetTimeout()) {
            SecurePreferences.clearPinFailedAttempts()
        }
    }

    internal fun refreshUI() {
        // setupUI runs before updatePinErrorUI, so the field is emptied before the error text is
        // recomputed.
        launch {
            setupUI()
            updatePinErrorUI()
        }
    }

    /**
     * In setup, the title follows the step: step 1 while unconfirmedPin is empty, step 2 after
     * that. Only setup and change modes set a back icon here.
     */
    private fun setupUI() {
        pincodeTitleTv.setTextResource(
            if (mode == PIN_SETUP) {
                toolbar.setNavigationIconResource(R.drawable.ic_arrow_back)
                if (unconfirmedPin.isEmpty()) R.string.pincode_title_setup_step_1 else R.string.pincode_title_setup_step_2
            } else {
                if (mode == PIN_CHANGE) {
                    toolbar.setNavigationIconResource(R.drawable.ic_arrow_back)
                }
                R.string.pincode_title_enter
            }
        )
        // reset the text
        pincodeEditTxt.text = null
    }

    private fun updatePinErrorUI() {
        pincodeErrorTxt.apply {
            // The error text appears only after a verification failure. For example, with 3
            // attempts left and a higher maximum, it is updated with 3.
            if (mode == PIN_VERIFICATION && SecurePreferences.pinRemainingAttempts < PIN_MAX_ATTEMPTS) {
                updateErrorText(SecurePreferences.pinRemainingAttempts)
            } else {
                clearErrorText()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the key is missing, the "" default leaves setup at step one.
        savedInstanceState?.getString(UNCONFIRMED_PIN_KEY, "")?.let { value -> unconfirmedPin = value }
        forgotPasswordBtn.visibility = if (mode != PIN_SETUP) VISIBLE else GONE
    }

    override fun onStart() {
        super.onStart()
        setupUI()

        lifecycleSubscribe(forgotPasswordBtn.trackedClicks()) { authManager.logout() }

        lifecycleSubscribe(toolbar.navigationClicks()) {
            (requireActivity() as AbstractActivity).apply {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }

        // Edits shorter than PIN_LENGTH are ignored; each full-length value is handled once per
        // text change.
        lifecycleSubscribe(
            pincodeEditTxt.textChanges()
                .filter { it.length == PIN_LENGTH }
                .map { it.toString() }
        ) { currentPin ->
            if (mode == PIN_SETUP) {
                // For example, "1234" is stored as the first entry, then "1234" confirms it, while
                // "1243" fails and resets setup.
                setPin(currentPin)
            } else {
                checkPin(currentPin)
            }
        }

        lifecycleSubscribe(pincodeEditTxt.pinBackPress) { (requireActivity() as AbstractActivity).onBackPressed() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(UNCONFIRMED_PIN_KEY, unconfirmedPin)
    }

    private fun setPin(pin: String) {
        if (unconfirmedPin.isEmpty()) {
            unconfirmedPin = pin
            refreshUI()
        } else if (pin == unconfirmedPin) {
            pinConfirmSuccess(pin)
        } else {
            pinAuthFailure()
        }
    }

    private fun checkPin(pin: String) {
        // Only exactly four digits reach the stored-hash check; any other input counts as a
        // failure without consulting it.
        if (pin.matches(Regex("^\\d{4}$")) && SecurePreferences.checkPin(pin)) {
            pinAuthSuccess()
        } else {
            pinAuthFailure()
        }
    }

    private fun pinConfirmSuccess(pin: String) {
        // The hash is stored before either branch, so the new PIN is saved even when biometric
        // setup follows.
        SecurePreferences.storePinHash(pin)
        if (shouldSetupBiometric) {
            (requireActivity() as AbstractActivity as AppCompatActivity)
                .supportFragmentManager
                .beginTransaction()
                .replace(R.id.activityRoot, BiometricSetupFragment())
                .commitNow()
        } else {
            pincodeSubject.onNext(PincodeStatus.PASSED)
        }
    }

    // for pin/change mode we use pinAuthSuccess()

    private fun pinAuthSuccess() {
        // A correct PIN wipes the failure count, so remaining attempts return to the maximum.
        SecurePreferences.clearPinFailedAttempts()
        pincodeSubject.onNext(PincodeStatus.PASSED)
    }

    private fun pinAuthFailure() {
        unconfirmedPin = ""
        // Setup and change failures are never counted, so only verification mode can lead to a
        // logout.
        if (mode == PIN_VERIFICATION) {
            SecurePreferences.updatePinFailedAttempts()
            if (SecurePreferences.isOverPinMaxAttempts()) {
                authManager.logout(false, LogoutReason.OVER_PIN_MAX_FAILED_ATTEMPTS)
            }
        }
        // The shake starts in every mode, even after logout has been requested.
        pinFailureShakeAnimator.start()
    }
}
