/*
 * Hosts the pin screen in one of three modes read from the intent, adding a pin fragment to
 * activityRoot and finishing with RESULT_OK when the shared pincode subject emits PASSED. Pin
 * entry and the biometric dialog both report through that subject, so both reach the same success
 * path. In PIN_CHANGE mode the first PASSED only confirms the old pin: it swaps in a setup
 * fragment, and a second PASSED finishes. Recreating the activity during setup or change cancels
 * the flow rather than resuming it.
 */
package co.syvelix.view.pin

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.di.AuthManager
import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.di.isPincodeRequired
import co.syvelix.util.logBrazeCustomEvent
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.RootUI
import co.syvelix.view.base.RootUIImpl
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.setContentView
import org.koin.android.ext.android.inject

class ZipPinActivity : AbstractActivity(), RootUI<ZipPinActivity> {

    private val rootUIDelegate = RootUIImpl<ZipPinActivity>()

    private val biometricHelper: BiometricHelper by inject()
    /**
     * Becomes true once the old pin is confirmed during PIN_CHANGE; afterwards, the next PASSED
     * event is allowed to finish the activity.
     */
    var pincodeChangeVerificationSuccess = false
    companion object {
        const val EXTRA_PINCODE_MODE = "mode"
        enum class Mode { PIN_SETUP, PIN_CHANGE, PIN_VERIFICATION}
    }

    override val trackingPageName = "pincode"

    override val trackingFunnelName: String?
        get() = when(mode) {
            Mode.PIN_SETUP -> "onboarding"
            else -> null
        }

    internal val pincodeSubject: BehaviorSubject<PincodeStatus> by inject(KoinName.PIN_CODE.name)

    private val authManager: AuthManager by inject()

    /**
     * Matched case-insensitively against the enum names, so "pin_setup" resolves to PIN_SETUP; a
     * missing or unknown value throws on first access, which onCreate triggers.
     */
    internal val mode: Mode by lazy {
        intent.getStringExtra(EXTRA_PINCODE_MODE).let { modeName ->
            Mode::class.java.enumConstants?.firstOrNull { it.name.equals(modeName, true) }
        } ?: throw IllegalArgumentException("mode extra missing or incorrect")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(this)

        // disabling autofill for pin entry screen
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        // Fragments are added only on first creation; on recreation the fragment manager already
        // holds the previous ones.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .apply {
                        when (mode) {
                            Mode.PIN_VERIFICATION ->
                                add(R.id.activityRoot,
                                        ZipPinFragment.newInstance(mode))
                            Mode.PIN_SETUP ->
                                add(R.id.activityRoot,
                                        ZipPinFragment.newInstance(mode, "onboarding",
                                                shouldSetupBiometric = !listOf(BioMetricType.None,
                                                        BioMetricType.Available.Unknown)
                                                        .contains(biometricHelper.supportType)))
                            Mode.PIN_CHANGE ->
                                add(R.id.activityRoot,
                                        ZipPinFragment.newInstance(mode),
                                        Mode.PIN_VERIFICATION.name)
                        }
                    }
                    .commitNow()
            when (mode) {
                Mode.PIN_VERIFICATION -> {
                    if (UserPreferences.biometricAuthEnabled && biometricHelper.isBiometricAvailable()) {
                        // A biometric success pushes PASSED into the subject, just as a correct
                        // pin entry would.
                        showBiometricsVerifyDialog(negativeText = "Use Pincode", doOnSuccess = {
                            pincodeSubject.onNext(PincodeStatus.PASSED)
                        })
                    }
                }
                else -> {
                    // do nothing
                }
            }
        } else when (mode){
            Mode.PIN_SETUP -> {
                // the activity was recreated during pin setup: log out and cancel
                authManager.logout()
                setResult(RESULT_CANCELED)
                finish()
            }
            else -> {
                // do nothing
            }
        }
    }

    private val pincodeSuccessEvents: Observable<PincodeStatus> by lazy {
        pincodeSubject
                .skip(1) // first event must be ignored as a success because it is current state
                .filter { it == PincodeStatus.PASSED }
                .run {
                    // doOnNext sits upstream of the deferred skip, so it still runs for the PASSED
                    // event that the skip drops.
                    if (mode == Mode.PIN_CHANGE) {
                        doOnNext {
                            if (!pincodeChangeVerificationSuccess) {
                                pincodeChangeVerificationSuccess = true
                                supportFragmentManager.beginTransaction()
                                        .apply {
                                            setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                            remove(supportFragmentManager
                                                    .findFragmentByTag(Mode.PIN_VERIFICATION.name)!!)
                                            add(R.id.activityRoot, ZipPinFragment.newInstance(Mode.PIN_SETUP))
                                        }
                                        .commit()
                            }
                        }
                                .let { events -> Observable.defer { if (pincodeChangeVerificationSuccess) events else events.skip(1) } }
                    } else {
                        // In the other modes, each PASSED is logged as a dismissal and the
                        // keyboard is hidden before the activity finishes.
                        doOnNext {
                            ZipApp.context.logBrazeCustomEvent(R.string.braze_custom_event_passcode_dismissed)
                            logEvent(action = "pincode_dismissed")
                            hideKeyboard()
                        }
                    }
                }
    }

    override fun onResume() {
        super.onResume()

        logPageView()
        // Skipped when onCreate has already called finish, as after a recreated PIN_SETUP.
        if (!isFinishing) {
            lifecycleSubscribe(pincodeSuccessEvents, onNext = {
                setResult(Activity.RESULT_OK)
                finish()
            })
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // a pincode change interrupted by recreation is not resumed
        if (savedInstanceState.getBoolean("PAUSED_DURING_PINCODE_CHANGE", false)) {
            cancelAndFinish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mode == Mode.PIN_CHANGE) {
            outState.putBoolean("PAUSED_DURING_PINCODE_CHANGE", true)
        }
    }

    /**
     * Back never returns to the caller with a pin in progress; it takes the same cancel path as an
     * interrupted change.
     */
    override fun onBackPressed() {
        cancelAndFinish()
    }

    private fun cancelAndFinish() {
        // While a pin is still required, finishAffinity closes this task's activities instead of
        // handing a cancelled result back to the caller.
        if (pincodeSubject.isPincodeRequired) {
            finishAffinity() // exit the app if the pincode is still required
        }
        else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * View creation and activityRoot both come from the same RootUIImpl, so the fragment container
     * is the view it builds.
     */
    override fun createView(ui: AnkoContext<ZipPinActivity>) = rootUIDelegate.createView(ui)

    override val activityRoot: FrameLayout
        get() = rootUIDelegate.activityRoot
}
