/*
 * Runs the sign-in form, PIN setup and dashboard as a chain of separate Robolectric activities
 * against a StubServer. A wrong password must show the generic error, and the right one must start
 * ZipPinActivity for a result. That activity is built from the captured intent, given the same PIN
 * twice, and must finish with OK. The OK result is then fed back to LoginActivity, which must
 * start MainActivity, and the dashboard built from that intent must show the expected amounts and
 * tiles.
 */
package co.syvelix.view.login

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import co.syvelix.AppTestRunner
import co.syvelix.R
import co.syvelix.StartApp
import co.syvelix.testing.AppSession.idleUntil
import co.syvelix.view.main.MainActivity
import co.syvelix.view.pin.ZipPinActivity
import co.syvelix.view.pin.ZipPinFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** Jobs 4, 7 and 14: signing in through the form (a wrong password first) and setting a PIN lands on the dashboard: account cards, discovery tiles, cashback. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class LoginToDashboardTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun loginFormAndPinSetupLandOnTheDashboardCards() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The device id is set after the activity is built but before either sign-in, so anything
        // read on the button tap sees it.
        Settings.Secure.putString(login.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        val form = login.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().single()
        fun signIn(password: String) {
            form.emailEt.setText("alex@example.com")
            form.passwordEt.setText(password)
            // Waits for the form to enable the button. idleUntil's result is ignored, so a button
            // that stays disabled only shows up later as a click that does nothing.
            idleUntil { form.emailSignInBtn.isEnabled }
            form.emailSignInBtn.performClick()
        }

        signIn("wrong-password")
        // Here too the wait's result is ignored; a missing error is caught by the assertEquals
        // that follows.
        idleUntil { form.passwordTil.error != null }
        assertEquals(login.getString(R.string.login_error_message_generic_user), form.passwordTil.error)

        signIn("Passw0rd!")
        // peek leaves the request recorded, so the next line can take it.
        idleUntil { shadowOf(login).peekNextStartedActivityForResult() != null }
        val pinRequest = shadowOf(login).nextStartedActivityForResult
        assertEquals(ZipPinActivity::class.java.name, pinRequest.intent.component?.className)
        val pinController = Robolectric.buildActivity(ZipPinActivity::class.java, pinRequest.intent).setup()
        val pin = pinController.get().supportFragmentManager.fragments.filterIsInstance<ZipPinFragment>().single()
        // The same PIN is entered twice: once to set it and once to confirm it.
        listOf("2468", "2468").forEach {
            pin.pincodeEditTxt.setText(it)
            // Idling after each entry lets the fragment handle it before the next one is typed.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(Activity.RESULT_OK, shadowOf(pinController.get()).resultCode)
        // Robolectric does not pass results between these separately built activities, so the
        // result is delivered by hand.
        shadowOf(login).receiveResult(pinRequest.intent, Activity.RESULT_OK, null)

        val mainIntent = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, mainIntent.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        val texts = { StartApp.visibleTexts(main.window.decorView) }
        // containsAll ignores order; all four texts must be visible somewhere under the decor
        // view.
        assertTrue(idleUntil { texts().containsAll(listOf("$750.00", "$2,500.00", "Interest free, always", "Cashback")) })
    }
}
