/*
 * Opens wallet deep links in a fresh MainActivity against a StubServer and waits for the expected
 * wallet web fragment to become visible. It then reads back, through Robolectric's WebView shadow,
 * the last URL loaded and the extra HTTP headers sent with it. Each test compares those values
 * with the page and header the link should produce.
 */
package co.syvelix.view.home.wallet

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import co.syvelix.AppTestRunner
import co.syvelix.testing.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** Jobs 15–26: wallet deep links on a cold start open the product's wallet page from web-properties.json. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class WalletDeepLinkTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Opens the link in a fresh MainActivity and returns the URL and headers of the wallet page shown. */
    private fun open(link: String, page: Class<out AbstractProductWalletWebFragment>): Pair<String?, Map<String, String>?> {
        AppSession.signIn()
        val activity = AppSession.openMain(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        // Polls until a fragment of the requested class is both in the activity's top-level
        // manager and visible. Child managers are not searched here.
        assertTrue(AppSession.idleUntil {
            activity.supportFragmentManager.fragments.any { page.isInstance(it) && it.isVisible }
        })
        // single() fails the test if the page's view tree holds no WebView or more than one.
        val web = activity.supportFragmentManager.fragments.single { page.isInstance(it) }.requireView().webViews().single()
        return shadowOf(web).lastLoadedUrl to shadowOf(web).lastAdditionalHttpHeaders
    }

    /**
     * Collects WebViews depth first through every ViewGroup. A WebView's own children are not
     * searched, and any other leaf view gives an empty list.
     */
    private fun android.view.View.webViews(): List<WebView> = when (this) {
        is WebView -> listOf(this)
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).webViews() }
        else -> emptyList()
    }

    @Test
    fun makePaymentLinkOpensTheZipPayPageWithTheDeviceToken() {
        val (url, headers) = open("zipapp://deeplink/wallet/zp/make-payments", ZipPayWalletWebFragment::class.java)
        assertEquals("http://zp.localhost/#/wallet/additionalPayment", url)
        // The header map is checked as well as the URL: the device-token header must carry the
        // test device id.
        assertEquals("robolectric-device", headers?.get("x-zip-device-token"))
    }

    @Test
    fun personalDetailsLinkGoesThroughSettingsToTheZipMoneyPage() {
        val (url, _) = open("zipapp://deeplink/wallet/zm/edit-personal-details", ZipMoneyWalletWebFragment::class.java)
        assertEquals("http://zm.localhost/#/wallet/customerDetails", url)
    }
}
