/*
 * Drives the Cards tab against a stub server: activating the card from the start screen, applying
 * when the matching account is missing, and the SMS-code check before a single-use card, including
 * a recreated check with no caller. It also covers freezing, adding to the device wallet and
 * setting the PIN on an existing card. Each test signs in, opens the tab through openCardsTab or
 * openCard and waits on the screen with idleUntil. It then asserts both what the screen shows and
 * the card records the server keeps for the first user.
 */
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
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.toDeeplinkUrl
import co.syvelix.view.main.MainActivity
import co.syvelix.view.mfa.TwoFactorDialogFragment
import co.syvelix.view.shop.common.ShopsTermsAndConditionsFragment
import co.syvelix.view.tapandzip.intitial.TapAndZipInitialFragment
import co.syvelix.view.tapandzip.management.TapAndZipCardManagementFragment
import co.syvelix.view.tapandzip.management.TapAndZipCardViewState
import co.syvelix.view.tapandzip.repayments.TapAndZipGenerateCardFragment
import co.syvelix.view.tapandzip.repayments.TapAndZipRepaymentsFragment
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment
import com.google.android.gms.tapandpay.TapAndPayClient
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import stubserver.l
import stubserver.m

/**
 * The Cards tab: activating Tap & Zip (job 30), applying for Zip Pay (job 34), a single-use card after the SMS
 * code check (jobs 35, 29); with an active card, freezing it (job 32), adding it to Google Pay (job 31) and
 * setting its PIN (job 33).
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class TapAndZipCardTest {

    /**
     * Started and stopped around each test; its state holds the users, accounts and cards the
     * app's requests read and change.
     */
    private lateinit var server: StubServer
    /**
     * Set by openCardsTab, so helpers that read it work only after a tab has been opened.
     */
    private lateinit var activity: MainActivity
    /**
     * Read afresh on each use, so it follows the server state; first() throws if the server has no
     * users.
     */
    private val alex get() = server.state.users.first()

    @Before
    fun startServer() {
        server = StubServer.start()
        // Clears any wallet left by another test, so the add-to-wallet test starts with none and
        // has to create one.
        TapAndPayClient.setDeviceWalletForTest(null)
        // A device with NFC, so the Cards tab offers Tap & Zip.
        shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    }

    /** Signs alex in and opens the Cards tab until it shows [T]. */
    private inline fun <reified T : AbstractFragment> openCardsTab(): T {
        AppSession.signIn()
        activity = AppSession.openMain()
        activity.bottomNav.selectedItemId = R.id.tab_tap_and_zip
        // The lazy message names the expected fragment when the wait times out.
        check(idleUntil { activity.selectedTabTopFragment is T }) { "the Cards tab did not show ${T::class.simpleName}" }
        return activity.selectedTabTopFragment as T
    }

    /** The card management screen for the card the stand-in's card service makes for alex's Zip Pay account. */
    private fun openCard(): TapAndZipCardManagementFragment {
        // Issues an access token for alex straight from the server state, so the card can be
        // created without going through the app's login.
        val token = server.state.issue(alex, "app", "placeholder-oidc-client-id", null).access
        (URL(server.baseUrl + "/cards?type=MULTI_USE").openConnection() as HttpURLConnection).run {
            // Writing the body and reading responseCode sends the request; any status other than
            // 200 fails the check.
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Authorization", "Bearer $token")
            outputStream.use { it.write("""{"account":{"id":"zp-100234"}}""".toByteArray()) }
            check(responseCode == 200)
        }
        // The add-to-wallet button shows only once the screen holds the new card, so tests start
        // from a loaded card.
        return openCardsTab<TapAndZipCardManagementFragment>().also { cards -> check(idleUntil { cards.addToWalletButton.isShown }) }
    }

    /**
     * True only when the card management screen is the tab's top fragment.
     */
    private fun managementShown() = activity.selectedTabTopFragment is TapAndZipCardManagementFragment

    private fun texts() = visibleTexts(activity.window.decorView)

    /** The messages the app hands its snackbar from now on: a snackbar goes away by itself, what was handed stays. */
    private fun snackbarMessages(): List<Int> =
        mutableListOf<Int>().also { messages -> activity.navModel.messageSnackbarSubject.subscribe { messages += it.message } }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun getStartedAgreesToTheTermsAndActivatesTheCard() {
        openCardsTab<TapAndZipInitialFragment>().createCardButton.performClick()
        assertTrue(idleUntil { activity.selectedTabTopFragment is TapAndZipRepaymentsFragment })
        (activity.selectedTabTopFragment as TapAndZipRepaymentsFragment).continueBtn.performClick()

        assertTrue(idleUntil { texts().contains(activity.getString(R.string.tap_and_zip_activation_success_title)) })
        // Reads the card records in the server state: exactly one card, and it is active.
        assertEquals(listOf("ACTIVE"), alex["cards"].l().map { it.m()["status"] })
        (activity.selectedTabTopFragment as TapAndZipGenerateCardFragment).addLaterTextButton.performClick()
        assertTrue(idleUntil { managementShown() })
    }

    @Test
    fun aZipMoneyOnlyCustomerAppliesForZipPay() {
        // Mutates the live account list before sign-in, so the app loads a user without that
        // account and the start screen offers sign-up.
        alex["accounts"].l().removeIf { it.m()["id"] == "zp-100234" }
        val signUp = openCardsTab<TapAndZipInitialFragment>().signUpButton
        // The button is clicked only once it is shown.
        assertTrue(idleUntil { signUp.isShown })
        signUp.performClick()

        // The sign-up flow ends on a web page at the default link from resources.
        assertTrue(idleUntil {
            (activity.selectedTabTopFragment as? ZipBasicNativeWebFragment)?.webView?.url == activity.getString(R.string.tap_and_zip_apply_zp_default_link)
        })
    }

    @Test
    fun singleUseCardAsksForTheSmsCodeThenOpensTheCardTerms() {
        openCardsTab<TapAndZipInitialFragment>().singleUseCardButton.performClick()
        assertTrue(idleUntil { activity.supportFragmentManager.fragments.any { it is TwoFactorDialogFragment } })
        val check = activity.supportFragmentManager.fragments.filterIsInstance<TwoFactorDialogFragment>().single()

        // The test expects 111111 to be rejected with the invalid-code message, and 123456 below
        // to be accepted.
        check.pincodeEditText.setText("111111")
        assertTrue(idleUntil { check.errorMessageTv.isShown && check.errorMessageTv.text == activity.getString(R.string.mfa_invalid_code) })
        check.pincodeEditText.setText("123456")
        assertTrue(idleUntil { activity.supportFragmentManager.fragments.any { it is ShopsTermsAndConditionsFragment } })
        // After a good code the check dialog is removed and the terms screen takes over.
        assertFalse(check.isAdded)
    }

    @Test
    fun theSmsCodeCheckThatTheSystemRecreatesWithoutItsCallerCloses() {
        openCardsTab<TapAndZipInitialFragment>().singleUseCardButton.performClick()
        assertTrue(idleUntil { activity.supportFragmentManager.fragments.any { it is TwoFactorDialogFragment } })
        val check = activity.supportFragmentManager.fragments.filterIsInstance<TwoFactorDialogFragment>().single()
        // The first dialog is dismissed so that only the recreated one is shown below.
        check.dismiss()
        assertTrue(idleUntil { !check.isAdded })

        // As the fragment manager recreates it after process death: its no-argument constructor and its saved arguments.
        val recreated = TwoFactorDialogFragment().apply { arguments = check.arguments }
        // showNow adds the fragment at once; with no caller attached, the dialog is expected to
        // remove itself.
        recreated.showNow(activity.supportFragmentManager, null)
        assertTrue(idleUntil { !recreated.isAdded })
    }

    @Test
    fun theSwitchFreezesAndUnfreezesTheCard() {
        val cards = openCard()
        // A live reference into the server state, so status changes the app's requests make are
        // seen without fetching again.
        val card = alex["cards"].l().single().m()
        // The user's pause before each tap lets the cards' refresh (throttled to one per 500 ms) and the screen settle.
        val pause = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

        // One second of idle time is longer than the 500 ms refresh throttle, so the click lands
        // after the refresh.
        pause()
        cards.freezeCardSwitch.performClick()
        // Both the server record and the screen's state must change; the second click undoes the
        // first.
        assertTrue(idleUntil { card["status"] == "SUSPENDED" && cards.tapAndZipViewModel.tapAndZipUIStateSubject.value == TapAndZipCardViewState.CARD_LOCKED })
        pause()
        cards.freezeCardSwitch.performClick()
        assertTrue(idleUntil { card["status"] == "ACTIVE" && cards.tapAndZipViewModel.tapAndZipUIStateSubject.value == TapAndZipCardViewState.CARD_ACTIVATED })
    }

    @Test
    fun addToGooglePayCreatesTheWalletThenAddsAndSelectsTheCard() {
        val cards = openCard()
        // Subscribed before the click, so every message the click causes is collected.
        val messages = snackbarMessages()
        cards.addToWalletButton.performClick()

        // The relay turning true means the card was also made the default.
        assertTrue(idleUntil { cards.addedToGooglePayNotification.isShown && cards.tapAndZipViewModel.isCardDefaultRelay.value == true })
        assertTrue(texts().contains(activity.getString(R.string.tap_and_zip_added_to_google_pay)))
        // The snackbar message is waited for on its own, since it can arrive after the
        // notification shows.
        assertTrue(idleUntil { R.string.tap_and_zip_activation_wallet_success in messages })
    }

    @Test
    fun setPinPageSuccessClosesItWithTheConfirmation() {
        val cards = openCard()
        UserPreferences.biometricAuthEnabled = false   // verified by the PIN screen
        cards.changePINButton.performClick()
        // Runs the posted work so the PIN check activity is recorded as started.
        shadowOf(Looper.getMainLooper()).idle()
        // The PIN check the button asks for is the last screen started; the right PIN passes it.
        val pinCheck = generateSequence { shadowOf(activity).nextStartedActivityForResult }.last()
        // Replays a passed PIN check to the activity, as if the user had entered the right PIN.
        shadowOf(activity).receiveResult(pinCheck.intent, Activity.RESULT_OK, null)

        assertTrue(idleUntil { activity.selectedTabTopFragment is ZipBasicNativeWebFragment })
        val page = activity.selectedTabTopFragment as ZipBasicNativeWebFragment
        val messages = snackbarMessages()
        // Calls the page's client directly with the success deep link, as a navigation from the
        // page would.
        shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, Route.TAP_AND_ZIP_SET_PIN_SUCCESS.toDeeplinkUrl())

        assertTrue(idleUntil { managementShown() && R.string.tap_and_zip_set_pin_success_message in messages })
        // The PIN page is gone once the management screen is back.
        assertFalse(page.isAdded)
    }
}
