/*
 * Drives ZipPinActivity in each PIN mode by typing whole PINs into the topmost ZipPinFragment,
 * then checks the outcome. The outcomes checked are the PIN status subject from Koin, the PIN
 * stored in SecurePreferences, the activity result, the logout after repeated wrong PINs, and
 * biometric enrolment through the prompt. The enter, open and type helpers build a fresh activity
 * for each call and idle the looper after setup and after every PIN, so one entry is handled
 * before the next is typed. Only the lock-out test starts a StubServer, and only for its sign-in.
 */
package co.syvelix.view.pin

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import co.syvelix.AppTestRunner
import co.syvelix.ZipApp
import co.syvelix.data.preferences.SecurePreferences
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.di.AuthManager
import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.testing.AppSession
import co.syvelix.view.login.LoginActivity
import co.syvelix.view.login.TooManyPinAttemptsFragment
import io.reactivex.subjects.BehaviorSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import stubserver.StubServer

/** Jobs 7, 8, 9, 10 and 11: PIN set-up (with biometrics), unlock, lock-out after too many wrong PINs, and change. */
@RunWith(AppTestRunner::class)
class ZipPinActivityTest {

    /** Types each PIN into the PIN screen on top (a change swaps in the set-up screen after the old PIN). */
    private fun enter(mode: String, vararg pins: String): ZipPinActivity = type(open(mode).get(), *pins)

    /**
     * The mode is passed as a plain string extra, for example "PIN_SETUP".
     */
    private fun open(mode: String): ActivityController<ZipPinActivity> {
        val app = ApplicationProvider.getApplicationContext<ZipApp>()
        val intent = Intent(app, ZipPinActivity::class.java).putExtra(ZipPinActivity.EXTRA_PINCODE_MODE, mode)
        return Robolectric.buildActivity(ZipPinActivity::class.java, intent).setup().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun type(activity: ZipPinActivity, vararg pins: String): ZipPinActivity {
        pins.forEach {
            // last() picks the most recently added PIN fragment, so during a change the set-up
            // screen that follows the old PIN receives the next entries.
            activity.supportFragmentManager.fragments.filterIsInstance<ZipPinFragment>().last().pincodeEditTxt.setText(it)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return activity
    }

    @Test
    fun pinSetTwiceUnlocksAndOnlyThatPinVerifies() {
        // PIN status is a BehaviorSubject registered under the PIN_CODE name, so value gives the
        // latest status.
        val pin = ApplicationProvider.getApplicationContext<ZipApp>().getKoin()
            .get<BehaviorSubject<PincodeStatus>>(KoinName.PIN_CODE.name)

        enter("PIN_SETUP", "2468", "2468")
        assertEquals(PincodeStatus.PASSED, pin.value)
        assertTrue(SecurePreferences.checkPin("2468"))

        // The status is reset by hand so that verification starts from REQUIRED.
        pin.onNext(PincodeStatus.REQUIRED)
        enter("PIN_VERIFICATION", "1357")
        // A wrong PIN leaves the status at REQUIRED.
        assertEquals(PincodeStatus.REQUIRED, pin.value)
        enter("PIN_VERIFICATION", "2468")
        assertEquals(PincodeStatus.PASSED, pin.value)
    }

    @Test
    fun changePinVerifiesTheOldPinThenSetsTheNewOne() {
        enter("PIN_SETUP", "2468", "2468")
        // One old PIN, then the new PIN twice to set and confirm it.
        val change = enter("PIN_CHANGE", "2468", "1357", "1357")
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        assertTrue(SecurePreferences.checkPin("1357"))
        assertFalse(SecurePreferences.checkPin("2468"))
    }

    @Test
    fun changePinStillFinishesAfterAPauseBetweenTheOldAndTheNewPin() {
        enter("PIN_SETUP", "2468", "2468")
        val change = open("PIN_CHANGE")
        type(change.get(), "2468")
        // Pausing and resuming between the old PIN and the new one must not break the change flow.
        change.pause().resume()
        type(change.get(), "1357", "1357")
        assertEquals(Activity.RESULT_OK, shadowOf(change.get()).resultCode)
        assertTrue(SecurePreferences.checkPin("1357"))
    }

    @Test
    fun fiveWrongPinsLogOutToTheLoginWithTheLockOutNotice() {
        val server = StubServer.start()
        // finally stops the server even if sign-in throws. The rest of the test runs without a
        // server.
        val app = try { AppSession.signIn() } finally { server.stop() }
        enter("PIN_SETUP", "2468", "2468")
        // Five different wrong PINs are entered after set-up.
        enter("PIN_VERIFICATION", "1111", "1112", "1113", "1114", "1115")

        assertFalse(app.getKoin().get<AuthManager>().isLoggedIn())
        // The login start is recorded on the application, not on an activity.
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, login).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is TooManyPinAttemptsFragment })
    }

    @Test
    fun pinSetUpOnADeviceWithAFingerprintEnablesBiometricsThroughThePrompt() {
        val app = ApplicationProvider.getApplicationContext<ZipApp>()
        // Both the biometric manager and the fingerprint feature are faked, so set-up ends on the
        // biometric screen.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val pin = app.getKoin().get<BehaviorSubject<PincodeStatus>>(KoinName.PIN_CODE.name)

        // single() fails unless set-up ended with exactly one BiometricSetupFragment.
        val setUp = enter("PIN_SETUP", "2468", "2468").supportFragmentManager.fragments.filterIsInstance<BiometricSetupFragment>().single()
        setUp.enableBiometricBtn.performClick()
        assertTrue(AppSession.idleUntil { ShadowBiometricPrompt.getCurrentPrompt() != null })
        // Succeeds the prompt Robolectric is currently showing, as a matching fingerprint would.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // The status must reach PASSED, and the biometrics flag must be stored, once the prompt
        // succeeds.
        assertTrue(AppSession.idleUntil { pin.value == PincodeStatus.PASSED })
        assertTrue(UserPreferences.biometricAuthEnabled)
    }
}
