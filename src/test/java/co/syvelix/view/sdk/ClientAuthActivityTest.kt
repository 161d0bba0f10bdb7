/*
 * Drives ClientAuthActivity through a sign-in request from another app, with StubServer started
 * before and stopped after each test. showAgreement builds the request with merchant name, icon
 * and client credentials and checks that the activity first starts ZipPinActivity for a result. It
 * then emits PASSED on the shared PIN-status subject and waits for the agreement fragment to
 * resume. accept clicks the agreement's accept button, waits for the activity to finish and reads
 * the JSON state it returns. The second test recreates the activity between these steps, so the
 * agreement and the tokens must survive recreation without a second PIN request.
 */
package co.syvelix.view.sdk

import android.content.Intent
import android.graphics.Bitmap
import co.syvelix.AppTestRunner
import co.syvelix.StartApp
import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.testing.AppSession
import co.syvelix.view.pin.ZipPinActivity
import io.reactivex.subjects.BehaviorSubject
import java.io.ByteArrayOutputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubserver.StubServer

/** Job 53: another app's "Sign in with Zip" asks for the PIN, shows the merchant and answers with the SDK's tokens. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ClientAuthActivityTest {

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
    fun signedInUserAcceptsAndTheCallerGetsTokens() {
        accept(showAgreement().get())
    }

    @Test
    fun recreatedActivityKeepsTheAgreementAndItsTokensWithoutAskingForThePinAgain() {
        val activity = showAgreement().recreate().get()

        // After recreation nothing new may be started for a result; a non-null entry here would
        // mean the recreated activity asked for the PIN again.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        accept(activity)
    }

    /** The job up to the agreement, for a signed-in user who passes the PIN. */
    private fun showAgreement(): ActivityController<ClientAuthActivity> {
        val app = AppSession.signIn()
        val icon = ByteArrayOutputStream().also {
            // A 4x4 ARGB bitmap compressed to PNG in memory gives the icon extra real image bytes.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val request = Intent(app, ClientAuthActivity::class.java)
            .putExtra(ZIP_MERCHANT_NAME_EXTRA_KEY, "Harbour Threads")
            .putExtra(ZIP_MERCHANT_ICON_EXTRA_KEY, icon)
            .putExtra(ZIP_CLIENT_ID_KEY, "sdk-demo-client")
            .putExtra(ZIP_CLIENT_SECRET_EXTRA_KEY, "sdk-demo-secret")
        val controller = Robolectric.buildActivity(ClientAuthActivity::class.java, request).setup()

        val pin = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(ZipPinActivity::class.java.name, pin.intent.component?.className)
        // ZipPinActivity is never run; emitting PASSED on the Koin-named subject is what the
        // activity must react to before the agreement can appear.
        app.getKoin().get<BehaviorSubject<PincodeStatus>>(KoinName.PIN_CODE.name).onNext(PincodeStatus.PASSED)
        // check rather than an assert, so a missing agreement fails as an IllegalStateException
        // during setup instead of as the assertion under test.
        check(agreementShown(controller.get()))
        return controller
    }

    /** The agreement shows the merchant; accepting answers the caller with the SDK's tokens. */
    private fun accept(activity: ClientAuthActivity) {
        assertTrue(agreementShown(activity))
        val agreement = activity.supportFragmentManager.fragments.filterIsInstance<ClientAuthAgreementFragment>().single()
        assertTrue(StartApp.visibleTexts(agreement.requireView()).any { "Harbour Threads" in it })
        agreement.acceptBtn.performClick()
        // The result is read only once the activity is finishing; reading it earlier could see no
        // result code or intent yet.
        AppSession.idleUntil { activity.isFinishing }

        assertEquals(ZIP_RESULT_OK, shadowOf(activity).resultCode)
        // The state extra must be a JSON string, and the !! fails the test if it is absent; only a
        // non-empty access_token is required, not any particular value.
        val state = JSONObject(shadowOf(activity).resultIntent.getStringExtra(ZIP_CLIENT_AUTH_STATE_KEY)!!)
        assertTrue(state.getString("access_token").isNotEmpty())
    }

    private fun agreementShown(activity: ClientAuthActivity) =
        AppSession.idleUntil { activity.supportFragmentManager.fragments.any { it is ClientAuthAgreementFragment && it.isResumed } }
}
