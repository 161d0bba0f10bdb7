/*
 * Checks that the shop browser, opened on a merchant page by a deep link, injects the cart scraper
 * script and turns what the scraper reports through the page's JavaScript bridge into the view
 * model's cart info. The stub server is started before and stopped after each test, so the sign-in
 * and main screen have a backend. The test opens the browser, loads a cart URL and waits until the
 * scraper is evaluated. It then calls the bridge as the page would, and compares the parsed cart
 * field by field.
 */
package co.syvelix.view.shop.browser

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentManager
import co.syvelix.AppTestRunner
import co.syvelix.testing.AppSession
import co.syvelix.view.main.MainActivity
import com.quatalor.browsersdk.model.FillrCartInformationExtraction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** Job 38: on a merchant page the cart scraper is injected, and the cart it reports through the page bridge reaches the browser. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ShopsWebFragmentCartTest {

    /**
     * Set in startServer before every test and stopped in stopServer, so each test gets its own
     * server state.
     */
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
    fun cartReportedByTheInjectedScraperReachesOnCartDetected() {
        val app = AppSession.signIn()
        // The link's path carries the shop address, so the main screen opens the shop browser on
        // that page.
        val link = Uri.parse("zipapp://deeplink/explore/shop/https:/shop.example/")
        val activity = AppSession.openMain(Intent(app, MainActivity::class.java).setData(link))
        // Depth-first search through each fragment manager and its children's managers, because
        // the browser fragment can sit nested inside another fragment; it returns the first
        // ShopsWebFragment found, or null.
        fun browser(fm: FragmentManager): ShopsWebFragment? =
            fm.fragments.firstNotNullOfOrNull { it as? ShopsWebFragment ?: browser(it.childFragmentManager) }
        // check throws at once if the wait times out, so a browser that never resumes fails here
        // rather than with a null error on the next line.
        check(AppSession.idleUntil { browser(activity.supportFragmentManager)?.isResumed == true })
        val fragment = browser(activity.supportFragmentManager)!!
        val webView = fragment.webView

        // The user goes on to the shop's cart page.
        val cartUrl = "https://shop.example/cart"
        // From here on the shadow runs the WebViewClient's page-start and page-finished callbacks
        // on each load, without which the fragment never reaches the point where it injects the
        // scraper.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        webView.loadUrl(cartUrl)
        val scraper = app.assets.open("Widget1.js").bufferedReader().readText()
        // The shadow keeps only the last evaluated script, so this waits until the scraper's exact
        // asset text is the most recent one evaluated.
        check(AppSession.idleUntil { shadowOf(webView).lastEvaluatedJavascript == scraper })

        // What the scraper sends for a page with one cart row.
        val bridge = shadowOf(webView).getJavascriptInterface(FillrCartInformationExtraction.JS_INTERFACE_NAME)
            as FillrCartInformationExtraction.CartBridge
        // One row: 2 items at 4995 each give the line total 9990.
        bridge.setCartInformation("""{"page_url":"$cartUrl","currency":"AUD","product_list":""" +
            """[{"name":"Linen shirt","item_price":4995,"line_total":9990,"quantity":2}]}""")
        // Not wrapped in check: on a timeout the cart info stays null and the assertEquals below
        // fails with both values shown.
        AppSession.idleUntil { fragment.shopsWebViewModel.previousCartInfo != null }

        // The expected value is built in constructor order (URL, items, currency), with each item
        // as name, item price, line total and quantity, matching the JSON keys sent above.
        assertEquals(
            FillrDumpCartInfo(cartUrl, listOf(FillrDumpCartInfo.FillrDumpCartItems("Linen shirt", 4995, 9990, 2)), "AUD"),
            fragment.shopsWebViewModel.previousCartInfo
        )
    }
}
