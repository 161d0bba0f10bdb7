/*
 * Exercises shop deep links in MainActivity against StubServer: deals, the store map, a single-use
 * card from the shop browser, and gift-card checkout through the SDK. open signs in and starts
 * MainActivity with a deep link, shopScreen looks only in the child manager of the fragment tagged
 * with ShopContainerFragment's class name, and passMfa types a code into the two-factor dialog
 * when a flow raises it. Google Maps is replaced by dynamic proxies from fake, installed into the
 * static factories in openMap and handed to the map fragment's waiting callbacks through
 * reflection. Each test checks both the screens and the server state the flow changed.
 */
package co.syvelix.view.shop

import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import co.syvelix.sdk.intra.R as SdkR
import co.syvelix.sdk.intra.internal.ui.checkout.CheckoutActivity
import co.syvelix.sdk.intra.internal.ui.checkout.CheckoutFragment
import co.syvelix.sdk.testing.SdkTestEnvironment
import co.syvelix.AppTestRunner
import co.syvelix.StartApp.Companion.visibleTexts
import co.syvelix.testing.AppSession
import co.syvelix.view.main.MainActivity
import co.syvelix.view.map.MapActivity
import co.syvelix.view.map.ZipMapFragment
import co.syvelix.view.mfa.TwoFactorDialogFragment
import co.syvelix.view.shop.browser.ShopsWebFragment
import co.syvelix.view.shop.deals.page.DealsFragment
import co.syvelix.view.shop.vcn.ShopCardDialogFragment
import com.google.android.gms.internal.maps.zze
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import stubserver.StubServer

/** Shop jobs through the app's screens against the stand-in server: deals (40), the map (41), gift cards (42), VCN (39). */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ShopJobsTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun open(link: String): MainActivity {
        AppSession.signIn()
        // The deep link prefix is added here, so callers pass only the path, such as
        // explore/deals.
        return AppSession.openMain(Intent(Intent.ACTION_VIEW, Uri.parse("zipapp://deeplink/$link")))
    }

    private inline fun <reified T> MainActivity.shopScreen(): T? =
        supportFragmentManager.findFragmentByTag(ShopContainerFragment::class.java.name)
            ?.childFragmentManager?.fragments?.filterIsInstance<T>()?.firstOrNull()

    /** The SMS code step of MFA, as the user types it. */
    private fun MainActivity.passMfa() {
        lateinit var mfa: TwoFactorDialogFragment
        assertTrue(AppSession.idleUntil {
            supportFragmentManager.fragments.filterIsInstance<TwoFactorDialogFragment>().firstOrNull()?.also { mfa = it } != null
        })
        // Nothing is clicked after typing; the flows that call this continue on the entered six
        // digits alone.
        mfa.pincodeEditText.setText("123456")
    }

    @Test
    fun dealsLinkListsTheOffersAndOpensTheTappedOneInTheShopBrowser() {
        val main = open("explore/deals")
        lateinit var deals: DealsFragment
        // The deals screen is accepted only once its grid has at least one child, since the first
        // item is read and clicked next.
        assertTrue(AppSession.idleUntil { main.shopScreen<DealsFragment>()?.takeIf { it.gridItemsRv.childCount > 0 }?.also { deals = it } != null })
        assertEquals(listOf("Harbour Threads", "15% off", "15% off new season"), visibleTexts(deals.gridItemsRv.getChildAt(0)))

        deals.gridItemsRv.getChildAt(0).performClick()
        assertTrue(AppSession.idleUntil { main.shopScreen<ShopsWebFragment>()?.isVisible == true })
        // The browser must load a url containing the tapped deal's shop domain; the wait covers
        // the load happening after the fragment becomes visible.
        assertTrue(AppSession.idleUntil { shadowOf(main.shopScreen<ShopsWebFragment>()!!.webView).lastLoadedUrl?.contains("harbourthreads.example") == true })
    }

    /** Google Maps doesn't run here: a map whose every call does nothing, showing a box around Sydney's centre. */
    private fun fake(type: Class<*>): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
        when (method.returnType) {
            // The visible region spans latitudes -33.9 to -33.8 and longitudes 151.1 to 151.3,
            // with matching corners and bounds; the camera below sits at its centre, -33.85 and
            // 151.2.
            VisibleRegion::class.java -> LatLngBounds(LatLng(-33.9, 151.1), LatLng(-33.8, 151.3)).let {
                VisibleRegion(LatLng(-33.9, 151.1), LatLng(-33.9, 151.3), LatLng(-33.8, 151.1), LatLng(-33.8, 151.3), it)
            }
            CameraPosition::class.java -> CameraPosition.fromLatLngZoom(LatLng(-33.85, 151.2), 12f)
            // A proxy must not return null for a primitive return type, which would throw
            // NullPointerException, so booleans and numbers get false and zero.
            java.lang.Boolean.TYPE -> false
            java.lang.Float.TYPE -> 0f
            java.lang.Integer.TYPE -> 0
            java.lang.Double.TYPE -> 0.0
            else -> if (method.returnType.isInterface) fake(method.returnType) else null
        }
    }

    @Test
    fun mapCategoryLinkListsTheCategorysStoresInTheSearchedArea() {
        val map = openMap()
        val googleMap = GoogleMap(fake(IGoogleMapDelegate::class.java) as IGoogleMapDelegate)
        // The map fragment's callbacks waiting for a map that Play services would give.
        val fragment = map.supportFragmentManager.fragments.filterIsInstance<ZipMapFragment>().single()
        // Reflection reads SupportMapFragment's field zzch and, inside it, zzbf, the list cast to
        // the pending OnMapReadyCallbacks.
        val helper = SupportMapFragment::class.java.getDeclaredField("zzch").apply { isAccessible = true }.get(fragment)
        @Suppress("UNCHECKED_CAST")
        val waiting = helper.javaClass.getDeclaredField("zzbf").apply { isAccessible = true }.get(helper) as MutableList<OnMapReadyCallback>
        // The list is copied and cleared before calling back, so each callback is served once and
        // callbacks added during onMapReady wait for the next call instead of changing the list
        // mid-loop.
        fun mapReady() = waiting.toList().also { waiting.clear() }.forEach { it.onMapReady(googleMap) }
        // The condition never holds, so this idles until idleUntil's 2000 limit, serving the fake
        // map to every callback registered meanwhile.
        AppSession.idleUntil(2000) { mapReady(); false }

        map.searchAreaBtn.performClick()
        // mapReady runs on every poll as well, for callbacks registered after the search tap.
        assertTrue(AppSession.idleUntil { mapReady(); map.mapItemAdapter.storeItemData.isNotEmpty() })
        assertEquals(listOf("Harbour Threads"), map.mapItemAdapter.storeItemData.map { it.first.name })
        // The count text agrees with the single store listed above.
        assertTrue(AppSession.idleUntil { map.resultCountTv.text.toString() == "1 result" })
        assertEquals("Fashion", map.mapViewModel.selectedCategory?.name)
    }

    /** The map screen the map link opens, before any map is ready. */
    private fun openMap(): MapActivity {
        val main = open("map/category/fashion")
        // Both static factories get proxy delegates before MapActivity is built, so camera updates
        // and marker icons it creates come from proxies.
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate::class.java) as ICameraUpdateFactoryDelegate)
        BitmapDescriptorFactory.zza(fake(zze::class.java) as zze)
        // MainActivity only records the start; MapActivity is built here from the intent
        // MainActivity asked to start.
        return Robolectric.buildActivity(MapActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun mapScreenHoldsItsBottomGuidelineAndATapOnTheStoreSheetOutsideItsChildrenReachesItsClickListener() {
        val map = openMap()
        // The guideline must share the map container's parent.
        assertSame(map.mapContainer.parent, map.mapBottomGuideline.parent)

        val sheet = map.storeDetailBottomSheetContainer
        var clicks = 0
        sheet.setOnClickListener { clicks++ }
        // The sheet's top edge, above its content's 5dp margin.
        sheet.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        sheet.dispatchTouchEvent(MotionEvent.obtain(0L, 50L, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(1, clicks)
    }

    @Test
    fun payButtonInTheShopBrowserGeneratesASingleUseCardAfterMfa() {
        val main = open("explore/shop/https%3A%2F%2Fopenmarket.example")
        lateinit var web: ShopsWebFragment
        assertTrue(AppSession.idleUntil { main.shopScreen<ShopsWebFragment>()?.also { web = it }?.isVisible == true })
        web.bottomActionBtn.performClick()
        main.passMfa()
        lateinit var dialog: ShopCardDialogFragment
        assertTrue(AppSession.idleUntil {
            web.childFragmentManager.fragments.filterIsInstance<ShopCardDialogFragment>().firstOrNull()?.also { dialog = it }?.view != null
        })

        dialog.generateCardButton.performClick()
        // The card the stand-in issued, its number shown in the dialog.
        val card = { (server.state.users[0]["cards"] as? List<*>)?.singleOrNull() as? Map<*, *> }
        val number = { ((card()?.get("cardData") as? Map<*, *>)?.get("cardNumber") as? String)?.chunked(4)?.joinToString(" ") }
        assertTrue(AppSession.idleUntil { number() != null && number() in visibleTexts(dialog.requireView()) })
        // The issued card must be of type SINGLE_USE; the singleOrNull above also requires it to
        // be the user's only card.
        assertEquals("SINGLE_USE", card()!!["type"])
    }

    @Test
    fun giftcardLinkChecksOutThroughTheSdkAndPlacesTheOrder() {
        val main = open("giftcards/checkout?vendor=prezzee&price=50&cardId=c1&cardName=Giftbox%2050&uniqueId=105")
        main.passMfa()
        var start: ShadowActivity.IntentForResult? = null
        assertTrue(AppSession.idleUntil {
            // start keeps the first CheckoutActivity request it sees; intents for other activities
            // are skipped and later polls never replace a found one.
            start = start ?: shadowOf(main).nextStartedActivityForResult?.takeIf { it.intent.component?.className == CheckoutActivity::class.java.name }
            start != null
        })
        SdkTestEnvironment.start()
        // The request intent goes through SdkTestEnvironment.throughBinder before the checkout
        // activity is built from it; the result takes the same path back below.
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, SdkTestEnvironment.throughBinder(start!!.intent)).setup()
        lateinit var pay: View
        assertTrue(AppSession.idleUntil {
            checkout.get().supportFragmentManager.fragments.filterIsInstance<CheckoutFragment>().firstOrNull()
                ?.takeIf { it.checkoutViewModel.hasLoadedContent.value == true }?.view?.also { pay = it } != null
        })
        assertTrue(visibleTexts(pay).containsAll(listOf("Hi Alex", "$50.00")))
        pay.findViewById<View>(SdkR.id.button_checkout_pay_now).performClick()
        assertTrue(AppSession.idleUntil { checkout.get().isFinishing })
        val result = shadowOf(checkout.get())
        // The checkout result is delivered to MainActivity under the original request intent, as
        // if the SDK activity had returned to it.
        shadowOf(main).receiveResult(start!!.intent, result.resultCode, SdkTestEnvironment.throughBinder(result.resultIntent))

        // The order goes to the gift-card backend for the charge the SDK captured.
        assertTrue(AppSession.idleUntil { server.state.giftcardOrders.isNotEmpty() })
        val order = server.state.giftcardOrders.values.single()
        // The order's chargeId must equal the id of the server's single charge, tying the order to
        // the payment the SDK made.
        assertEquals(server.state.charges.values.single()["id"], order["chargeId"])
        // The link's lowercase vendor must arrive capitalised, and its price parameter as the
        // number 50.0.
        assertEquals(listOf("Prezzee", "Giftbox 50", 50.0), listOf(order["vendor"], order["cardName"], order["price"]))
        assertTrue(AppSession.idleUntil { main.supportFragmentManager.fragments.any { it is co.syvelix.view.giftcards.GiftcardsSuccessFragment } })
    }
}
