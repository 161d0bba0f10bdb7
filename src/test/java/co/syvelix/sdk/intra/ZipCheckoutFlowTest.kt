/*
 * Drives ExampleCheckoutActivity through the SDK's activities by hand. Robolectric builds each
 * activity from the intent the previous one started, and the test hands each result back with
 * receiveResult. The browser's sign-in is done with OkHttp: fetch the authorize page, post its
 * form, and feed the 302 redirect back to AuthActivity as a new intent. waitFor polls until a
 * fragment or view reaches the wanted state. The final asserts compare the caller's fields with
 * the single charge the server recorded.
 */
package co.syvelix.sdk.intra

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.AppTestRunner
import co.syvelix.sdk.example.ExampleCheckoutActivity
import co.syvelix.sdk.intra.internal.ui.checkout.CheckoutActivity
import co.syvelix.sdk.intra.internal.ui.checkout.CheckoutFragment
import co.syvelix.sdk.intra.internal.ui.checkout.SelectAccountFragment
import co.syvelix.sdk.login.internal.ui.AuthActivity
import co.syvelix.sdk.login.internal.ui.AuthAgreementFragment
import co.syvelix.sdk.testing.SdkTestEnvironment
import co.syvelix.sdk.testing.SdkTestEnvironment.throughBinder
import co.syvelix.sdk.testing.SdkTestEnvironment.waitFor
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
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

/**
 * The example caller pays through the whole SDK flow against the stand-in backend: web sign-in with PKCE (the
 * browser's part done over HTTP here), the agreement, accounts, account change, checkout and charge, and the
 * result handed back to the caller's onActivityResult.
 */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class ZipCheckoutFlowTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // The SDK environment is set up before the server starts, so a failure there leaves server
        // unassigned.
        SdkTestEnvironment.start()
        server = StubServer.start()
    }

    @After
    fun tearDown() {
        // Without this guard, a setUp that failed before assigning server would make tearDown
        // throw UninitializedPropertyAccessException.
        if (::server.isInitialized) server.stop()
    }

    @Test
    fun examplePaysThroughWebSignInAndCheckout() {
        val example = Robolectric.buildActivity(ExampleCheckoutActivity::class.java).setup().get()
        // "Ready" shows that the SDK's init callback got a null error.
        assertEquals("Ready", example.statusText.text.toString())

        // The caller starts checkout: the SDK opens CheckoutActivity for a result.
        example.payButton.performClick()
        // This consumes the start the SDK recorded; its request code must match the one the
        // caller's onActivityResult accepts.
        val checkoutStart = shadowOf(example).nextStartedActivityForResult
        assertEquals(ExampleCheckoutActivity.REQUEST_CODE, checkoutStart.requestCode)
        // The activity is built from the exact intent the SDK started.
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, checkoutStart.intent).setup()

        // No saved tokens: CheckoutActivity asks AuthActivity to sign in, which opens the authorize page.
        val authStart = shadowOf(checkout.get()).nextStartedActivityForResult
        assertEquals(AuthActivity::class.java.name, authStart.intent.component?.className)
        val auth = Robolectric.buildActivity(AuthActivity::class.java, authStart.intent).setup()
        val browser = shadowOf(auth.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // Pausing and stopping AuthActivity mimics the browser covering it; restart and resume
        // below bring it back.
        auth.pause().stop()

        // The browser's part: the user signs in on the page, the server redirects to the SDK's scheme.
        val redirect = signInOnAuthorizePage(browser.data.toString(), "alex@example.com", "Passw0rd!")
        // The redirect is passed as the message, so a failure shows the actual Location.
        assertTrue(redirect, redirect.startsWith("zipappsdk://authorize?code="))
        // Delivers the redirect as a new intent, as the browser would when it returns to the app.
        auth.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).restart().resume()

        // The code is exchanged for tokens, then the user accepts the agreement.
        val agreement = waitFor("agreement screen") {
            // A fragment only counts once its view has been created.
            auth.get().supportFragmentManager.fragments.filterIsInstance<AuthAgreementFragment>().firstOrNull()?.takeIf { it.view != null }
        }
        agreement.requireView().findViewById<View>(R.id.button_auth_agreement_agree).performClick()
        idle()
        assertTrue(auth.get().isFinishing)
        // The result code that the test expects from a completed sign-in.
        assertEquals(50001, shadowOf(auth.get()).resultCode)
        // Feeds AuthActivity's result into CheckoutActivity's onActivityResult, with the result
        // intent passed through throughBinder.
        shadowOf(checkout.get()).receiveResult(authStart.intent, shadowOf(auth.get()).resultCode, throughBinder(shadowOf(auth.get()).resultIntent))

        // Accounts, customer and checkout load; the user changes to the Zip Money account and pays.
        val checkoutFragment = waitFor("loaded checkout") {
            // Waits until the view model reports loaded content and the fragment has a view.
            checkoutFragment(checkout.get())?.takeIf { it.checkoutViewModel.hasLoadedContent.value == true && it.view != null }
        }
        // The greeting uses the customer name the server returns.
        assertEquals("Hi Alex", text(checkoutFragment.requireView(), R.id.tv_checkout_greeting))
        checkoutFragment.requireView().findViewById<View>(R.id.button_checkout_change_account).performClick()
        val select = waitFor("account list") {
            checkout.get().supportFragmentManager.fragments.filterIsInstance<SelectAccountFragment>().firstOrNull()?.view
        }
        val list = select.findViewById<RecyclerView>(R.id.rv_checkout_account_list)
        // A RecyclerView creates its rows only on layout; without these two calls childCount is 0
        // and single() throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // single() fails if zero rows, or more than one, carry that account name.
        val zipMoneyRow = (0 until list.childCount).map { list.getChildAt(it) }
            .single { text(it, R.id.tv_checkout_zip_account_name) == "Zip Money account" }
        zipMoneyRow.performClick()
        val back = waitFor("checkout screen again") {
            // Waits until the checkout screen shows the newly chosen account.
            checkoutFragment(checkout.get())?.view?.takeIf { text(it, R.id.tv_checkout_zip_account_name) == "Zip Money account" }
        }
        // The cart's 120.0, formatted as currency.
        assertEquals("$120.00", text(back, R.id.tv_checkout_your_total))
        back.findViewById<View>(R.id.button_checkout_pay_now).performClick()
        // The activity finishing shows that CheckoutActivity has set its result.
        waitFor("checkout to finish") { checkout.get().takeIf { it.isFinishing } }

        // CheckoutActivity's result goes back to the caller.
        val result = shadowOf(checkout.get())
        assertEquals(50001, result.resultCode)
        shadowOf(example).receiveResult(checkoutStart.intent, result.resultCode, throughBinder(result.resultIntent))

        // Exactly one charge must have been recorded.
        val charge = server.state.charges.values.single()
        assertEquals(charge["id"], example.chargeId)
        assertEquals("CAPTURED", example.chargeStatus)
        // The charge must come from the chosen account, with its amount stored as the string
        // "120.00".
        assertEquals("zm-100234", charge["account_id"])
        assertEquals("120.00", charge["amount"])
        assertEquals("Paid: ${charge["id"]} (CAPTURED)", example.statusText.text.toString())
        // Destroying both activities ends their lifecycles before the next test.
        auth.destroy()
        checkout.destroy()
    }

    /**
     * Null until a CheckoutFragment has been added.
     */
    private fun checkoutFragment(activity: CheckoutActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<CheckoutFragment>().firstOrNull()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** What a browser does with the login form: GET the page, fill in the user, POST it, read the redirect. */
    private fun signInOnAuthorizePage(authorizeUrl: String, email: String, password: String): String {
        // With redirects off, the 302 comes back as it is, so its Location can be read rather than
        // followed to the SDK's scheme.
        val http = OkHttpClient.Builder().followRedirects(false).build()
        val page = http.newCall(Request.Builder().url(authorizeUrl).build()).execute().use { it.body()!!.string() }
        val form = FormBody.Builder()
        // Posts every hidden field back unchanged; the pattern only matches inputs written with
        // this exact attribute order and quoting.
        Regex("""<input type="hidden" name="([^"]*)" value="([^"]*)">""").findAll(page).forEach {
            form.add(unescape(it.groupValues[1]), unescape(it.groupValues[2]))
        }
        form.add("username", email).add("password", password)
        // Resolving against the authorize URL makes a relative action work; !! fails the test if
        // the page has no form.
        val action = HttpUrl.get(authorizeUrl).resolve(Regex("""<form method="post" action="([^"]*)"""").find(page)!!.groupValues[1])!!
        return http.newCall(Request.Builder().url(action).post(form.build()).build()).execute().use {
            assertEquals(302, it.code())
            it.header("Location")!!
        }
    }

    /**
     * &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
     */
    private fun unescape(s: String) = s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")

    /**
     * Runs the tasks pending on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
