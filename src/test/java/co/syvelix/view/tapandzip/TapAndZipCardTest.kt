package co.syvelix.view.tapandzip

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import co.syvelix.AppTestRunner
import co.syvelix.R
import co.syvelix.StartApp.Companion.visibleTexts
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.testing.AppSession
import co.syvelix.testing.AppSession.idleUntil
import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.toDeeplinkUrl
import co.syvelix.view.main.MainActivity
import co.syvelix.view.tapandzip.management.TapAndZipCardManagementFragment
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import com.google.android.gms.tapandpay.TapAndPayClient
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The Cards tab with an active card: adding it to Google Pay (job 31) and setting its PIN (job 33). */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class TapAndZipCardTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    private lateinit var cards: TapAndZipCardManagementFragment

    @Before
    fun openCardsTab() {
        server = StubServer.start()
        TapAndPayClient.setDeviceWalletForTest(null)
        // A device with NFC, so the Cards tab offers Tap & Zip.
        shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        // The card the stand-in's card service makes for alex's Zip Pay account.
        val token = server.state.issue(server.state.users.first(), "app", "placeholder-oidc-client-id", null).access
        (URL(server.baseUrl + "/cards?type=MULTI_USE").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Authorization", "Bearer $token")
            outputStream.use { it.write("""{"account":{"id":"zp-100234"}}""".toByteArray()) }
            check(responseCode == 200)
        }
        AppSession.signIn()
        activity = AppSession.openMain()
        activity.bottomNav.selectedItemId = R.id.tab_tap_and_zip
        check(idleUntil { managementShown() }) { "the card management screen did not open" }
        cards = activity.selectedTabTopFragment as TapAndZipCardManagementFragment
        check(idleUntil { cards.addToWalletButton.isShown })
    }

    private fun managementShown() = activity.selectedTabTopFragment is TapAndZipCardManagementFragment

    private fun texts() = visibleTexts(activity.window.decorView)

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun addToGooglePayCreatesTheWalletThenAddsAndSelectsTheCard() {
        cards.addToWalletButton.performClick()

        assertTrue(idleUntil { cards.addedToGooglePayNotification.isShown && cards.tapAndZipViewModel.isCardDefaultRelay.value == true })
        assertTrue(texts().contains(activity.getString(R.string.tap_and_zip_added_to_google_pay)))
        assertTrue(idleUntil { texts().contains(activity.getString(R.string.tap_and_zip_activation_wallet_success)) })
    }

    @Test
    fun setPinPageSuccessClosesItWithTheConfirmation() {
        UserPreferences.biometricAuthEnabled = false   // verified by the PIN screen
        cards.changePINButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The PIN check the button asks for is the last screen started; the right PIN passes it.
        val pinCheck = generateSequence { shadowOf(activity).nextStartedActivityForResult }.last()
        shadowOf(activity).receiveResult(pinCheck.intent, Activity.RESULT_OK, null)

        assertTrue(idleUntil { activity.selectedTabTopFragment is ZipBasicNativeWebFragment })
        val page = activity.selectedTabTopFragment as ZipBasicNativeWebFragment
        shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, Route.TAP_AND_ZIP_SET_PIN_SUCCESS.toDeeplinkUrl())

        assertTrue(idleUntil { managementShown() && texts().contains(activity.getString(R.string.tap_and_zip_set_pin_success_message)) })
        assertFalse(page.isAdded)
    }
}
