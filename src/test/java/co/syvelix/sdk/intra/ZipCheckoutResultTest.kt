/*
 * Drives the SDK's checkout the way a host app does. ExampleCheckoutActivity initialises the SDK
 * and launches CheckoutActivity for a result. Each test builds the launched activity from the
 * captured intent, makes it finish in one way, and feeds its result back to the example through a
 * parcel round trip. setUp resets the SDK's static state and signs the package before a StubServer
 * starts. The remaining tests check single pieces directly: the order adapter's currency, the cart
 * total, the button's attach and detach, and the error subtype lookup.
 */
package co.syvelix.sdk.intra

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import co.syvelix.AppTestRunner
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.error.ErrorSubType
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.error.ZipSDKInternalError
import co.syvelix.sdk.core.internal.error.displayName
import co.syvelix.sdk.core.internal.error.errorSubType
import co.syvelix.sdk.data.model.ZipChargeResponse
import co.syvelix.sdk.data.model.checkout.ZipOrderItem
import co.syvelix.sdk.example.ExampleCheckoutActivity
import co.syvelix.sdk.intra.data.model.ZipSDKInternalResult
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart
import co.syvelix.sdk.intra.internal.data.adapter.ZipOrderAdapter
import co.syvelix.sdk.intra.internal.ui.checkout.CheckoutActivity
import co.syvelix.sdk.intra.ui.widget.ZipCheckoutButton
import co.syvelix.sdk.login.internal.ui.AuthActivity
import co.syvelix.sdk.testing.SdkTestEnvironment
import co.syvelix.sdk.testing.SdkTestEnvironment.throughBinder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import stubserver.StubServer

/** Zip's public calls as a caller meets them: checkout before init, and each kind of result reaching its handler. */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class ZipCheckoutResultTest {

    private lateinit var server: StubServer
    /**
     * Built lazily by startCheckout and kept for the rest of the test, so a second checkout
     * reports to the same caller instance.
     */
    private lateinit var example: ExampleCheckoutActivity

    @Before
    fun setUp() {
        // Clears the modal flag and signs the package first, so no SDK screen from an earlier test
        // counts as open.
        SdkTestEnvironment.start()
        server = StubServer.start()
    }

    @After
    fun tearDown() {
        // If StubServer.start threw, the field was never set; calling stop would then throw
        // UninitializedPropertyAccessException and hide the real failure.
        if (::server.isInitialized) server.stop()
    }

    /** The example inits the SDK and starts a checkout; returns how CheckoutActivity was asked for. */
    private fun startCheckout(): ShadowActivity.IntentForResult {
        // The example is built only on the first call. cancelledCheckoutReachesOnCancel calls this
        // twice and reads the same statusText both times.
        if (!::example.isInitialized) example = Robolectric.buildActivity(ExampleCheckoutActivity::class.java).setup().get()
        // nextStartedActivityForResult removes the record it returns, so each call reads only the
        // launch made by this click.
        example.payButton.performClick()
        // The request code must match, or the example's result handling would not recognise the
        // result handed back later.
        return shadowOf(example).nextStartedActivityForResult.also { assertEquals(ExampleCheckoutActivity.REQUEST_CODE, it.requestCode) }
    }

    /**
     * Requires that the activity has finished. It copies the result code and data onto the
     * example, matched by the original start intent, then destroys the finished activity.
     */
    private fun handBack(start: ShadowActivity.IntentForResult, from: ActivityController<*>) {
        assertTrue(from.get().isFinishing)
        val result = shadowOf(from.get())
        // throughBinder parcels the data, so any extra that cannot survive parcelling fails here
        // as it would on a device.
        shadowOf(example).receiveResult(start.intent, result.resultCode, throughBinder(result.resultIntent))
        from.destroy()
    }

    @Test
    fun checkoutBeforeInitFailsAndOpensNothing() {
        // A caller that never called Zip.init (Robolectric keeps the SDK's statics between tests, so forget them).
        listOf("clientId", "clientSecret").forEach {
            // The receiver is null, so both fields must be static. If either name no longer
            // exists, getDeclaredField throws NoSuchFieldException.
            ZipSDKContext::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val cart = ZipShoppingCart(items = listOf(ZipOrderItem(name = "Cap", amount = 25.0)), totalAmount = 25.0)

        val error = assertThrows(UninitializedPropertyAccessException::class.java) {
            Zip.getInstance().checkout(caller, 7, cart)
        }
        assertTrue(error.message!!, error.message!!.contains("clientId"))
        assertNull(shadowOf(caller).nextStartedActivity)
    }

    @Test
    fun itemWithoutCurrencyIsSentWithoutOne() {
        val cart = ZipShoppingCart(items = listOf(ZipOrderItem(name = "Cap", amount = 25.0, currency = null)), totalAmount = 25.0)

        // The order is built from the cart. The assertion below requires that a null item currency
        // stays null rather than being filled in.
        val order = ZipOrderAdapter.getInstance(cart).adapt()

        // single throws unless exactly one item is named Cap.
        assertNull(order.items!!.single { it.name == "Cap" }.currency)
    }

    @Test
    fun cartOfTenAndTwentyCentItemsIsValid() {
        // 0.1 + 0.2 as doubles is 0.30000000000000004; the cart still has only two-decimal amounts.
        val cart = ZipShoppingCart(items = listOf(ZipOrderItem(name = "Pin", amount = 0.1), ZipOrderItem(name = "Clip", amount = 0.2)), totalAmount = 0.3)

        // A delta of 0.0 demands exact equality. Plain double addition gives 0.1 + 0.2 =
        // 0.30000000000000004, which would fail here.
        assertEquals(0.3, cart.itemsTotal, 0.0)
    }

    @Test
    fun checkoutButtonCanLeaveAndRejoinItsScreen() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val screen = FrameLayout(caller).also { caller.setContentView(it) }
        // The button is created with the SDK theme laid over the caller's context.
        val button = ZipCheckoutButton(ContextThemeWrapper(caller, R.style.co_syvelix_ZipSDKTheme))

        // As in a list or a back stack: the button leaves the screen, comes back and leaves again.
        repeat(2) {
            // This runs attach, detach, attach, detach. The second addView succeeds only because
            // removeView cleared the parent.
            screen.addView(button)
            screen.removeView(button)
        }

        assertFalse(button.isAttachedToWindow)
    }

    @Test
    fun cancelledCheckoutReachesOnCancel() {
        // Back on the checkout sheet: the activity finishes with the system's RESULT_CANCELED and no data.
        val first = startCheckout()
        // The activity is built from the intent the SDK sent, so it receives the same cart extras.
        val backed = Robolectric.buildActivity(CheckoutActivity::class.java, first.intent).setup()
        backed.get().onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed.get()).resultCode)
        handBack(first, backed)
        assertEquals("Checkout cancelled", example.statusText.text.toString())

        // A tap outside the sheet: the SDK's own cancel code (50002).
        example.statusText.text = ""
        val second = startCheckout()
        val tapped = Robolectric.buildActivity(CheckoutActivity::class.java, second.intent).setup()
        tapped.get().findViewById<View>(R.id.view_touch_cancel).performClick()
        assertEquals(50002, shadowOf(tapped.get()).resultCode)
        handBack(second, tapped)
        assertEquals("Checkout cancelled", example.statusText.text.toString())
    }

    @Test
    fun failedSignInReachesOnErrorWithTheSdkError() {
        val start = startCheckout()
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, start.intent).setup()
        // Setting up CheckoutActivity starts AuthActivity for a result; that request is captured
        // here.
        val authStart = shadowOf(checkout.get()).nextStartedActivityForResult
        val auth = Robolectric.buildActivity(AuthActivity::class.java, authStart.intent).setup()

        // A redirect whose state is not the one the SDK sent: AuthActivity refuses it (50003 with the error).
        auth.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zipappsdk://authorize?code=ac_forged&state=forged")))
        assertEquals(50003, shadowOf(auth.get()).resultCode)
        // Results do not move between activities built separately, so AuthActivity's result is
        // copied to CheckoutActivity by hand.
        shadowOf(checkout.get()).receiveResult(authStart.intent, 50003, throughBinder(shadowOf(auth.get()).resultIntent))
        auth.destroy()

        // CheckoutActivity passes the 50003 code on unchanged.
        assertEquals(50003, shadowOf(checkout.get()).resultCode)
        handBack(start, checkout)
        // The error is set only by the example's error handler; !! fails the test if that handler
        // never ran.
        val error = example.error!!
        assertEquals(ErrorType.AUTH_ERROR.displayName, error.errorType)
        assertEquals(ErrorSubType.AUTH_CALLBACK_STATE_NOT_MATCH.displayName, error.errorSubType)
        // The caller sees the SDK's default description, not the detail of the state mismatch.
        assertEquals(ZipSDKContext.appContext.getString(R.string.co_syvelix_default_internal_error_description), error.errorMessage)
        assertEquals("Checkout failed: ${error.errorMessage}", example.statusText.text.toString())
    }

    @Test
    fun errorStringGivesBackItsSubtype() {
        val internalError = ZipSDKInternalError(ErrorType.AUTH_ERROR, ErrorSubType.AUTH_CALLBACK_STATE_NOT_MATCH, "State differs")

        // The errorSubType extension must map the error back to the same enum constant it was
        // built with.
        assertEquals(ErrorSubType.AUTH_CALLBACK_STATE_NOT_MATCH, internalError.errorSubType)
    }

    @Test
    fun successfulCheckoutReachesOnSuccessWithTheCharge() {
        // CheckoutActivity is never built. The result it would send is constructed directly.
        val start = startCheckout()
        // The result as CheckoutFragment returns it after a charge: the caller's cart with the charge response.
        @Suppress("DEPRECATION")
        val cart = start.intent.getParcelableExtra<ZipShoppingCart>("zip_shopping_cart")!!
        // The charge reuses the cart's reference, so it belongs to the cart sent in the launch
        // intent.
        val charge = ZipChargeResponse(id = "ch_test1", status = "CAPTURED", created = 1_700_000_000, orderId = "co_1", reference = cart.reference)
        val data = Intent().putExtra("zip_checkout_result", ZipSDKInternalResult(cart, charge))

        // 50001 is the success code. Parcelling the data here requires ZipSDKInternalResult to
        // survive the trip.
        shadowOf(example).receiveResult(start.intent, 50001, throughBinder(data))

        assertEquals("ch_test1", example.chargeId)
        assertEquals("CAPTURED", example.chargeStatus)
        assertEquals("Paid: ch_test1 (CAPTURED)", example.statusText.text.toString())
    }
}
