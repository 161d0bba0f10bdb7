/*
 * Takes the in-store confirm sheet through to the success screen in two ways and checks the text
 * shown on both screens. For a barcode order, the test completes SMS verification, gets a checkout
 * token and polls the order through the app's own Koin services, then pushes a
 * ConfirmPurchaseDialogFragment into the overview's dialog subject. For a QR checkout, it taps the
 * card's QR button and feeds a scan result straight into the scanner view's callback. The shared
 * confirm helper opens the in-store tab, waits for the sheet, taps confirm and waits for
 * PaymentSuccessFragment.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ApplicationProvider
import co.syvelix.AppTestRunner
import co.syvelix.R
import co.syvelix.data.model.pojo.instore.InstoreCheckoutModel
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.checkout.instore.InstoreCheckoutOrderRequest
import co.syvelix.data.model.service.instore.CheckoutTokenRequest
import co.syvelix.data.repository.CheckoutRepository
import co.syvelix.data.service.MfaApi
import co.syvelix.data.service.MfaVerifyRequest
import co.syvelix.testing.AppSession
import co.syvelix.view.instore.v2.NewInStoreOverviewFragment
import co.syvelix.view.instore.v2.qr.QrFragment
import co.syvelix.view.main.MainActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.time.Duration

/** Jobs 27 and 28: the in-store confirm sheet and the success screen for a barcode order and a scanned QR checkout. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class InstorePaymentScreensTest {

    private lateinit var server: StubServer
    /**
     * Every read signs in again and returns that app's Koin container, which is why tests copy it
     * into a local once.
     */
    private val koin get() = AppSession.signIn().getKoin()

    @Before
    fun startServer() {
        server = StubServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Turns the first emission of an API call into a plain value. The subscriber stores the data,
     * and the main looper is idled until it arrives. The cast throws if the first result is not an
     * ApiSuccess, and check throws if idleUntil gives up first.
     */
    private fun <T : Any> data(source: Observable<ApiResult<T>>): T {
        var result: T? = null
        source.take(1).subscribe { result = (it as ApiSuccess<T>).data }
        check(AppSession.idleUntil { result != null })
        return result!!
    }

    /**
     * Depth-first walk over the whole fragment tree, so the sheet and the success screen are found
     * at any nesting level.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** Shows the sheet from the in-store tab ([show]: as the order polling or the QR scanner do); pays, and gives its text and the success screen's. */
    private fun confirm(show: (MainActivity, NewInStoreOverviewFragment) -> Unit): Pair<String, String> {
        val activity = AppSession.openMain()
        activity.bottomNav.selectedItemId = R.id.tab_in_store
        // Runs the tab switch's fragment transactions before the overview is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val overview = all(activity.supportFragmentManager).filterIsInstance<NewInStoreOverviewFragment>().first()
        show(activity, overview)
        assertTrue(AppSession.idleUntil { all(activity.supportFragmentManager).any { it is ConfirmPurchaseDialogFragment } })
        val sheet = all(activity.supportFragmentManager).filterIsInstance<ConfirmPurchaseDialogFragment>().single()
        // The sheet's text is captured before the confirm tap.
        val sheetText = sheet.confirmPurchaseText.text.toString()
        sheet.confirmBtn.performClick()
        var success: PaymentSuccessFragment? = null
        assertTrue(AppSession.idleUntil {
            // Each poll also moves the main looper's clock on by 100 ms, so delayed messages get
            // to run. A success fragment only counts once its view exists, since paymentDetailTv
            // is read from it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            success = all(activity.supportFragmentManager).filterIsInstance<PaymentSuccessFragment>().firstOrNull { it.view != null }
            success != null
        })
        return sheetText to success!!.paymentDetailTv.text.toString()
    }

    @Test
    fun barcodeOrder() {
        val koin = koin
        // The barcode needs this device verified by SMS first (job 29).
        data(koin.get<MfaApi>().getMfaSendCode(500101))
        data(koin.get<MfaApi>().getMfaVerification(MfaVerifyRequest("robolectric-device", "123456", 500101)))
        val checkout = koin.get<CheckoutRepository>()
        // The token's sessionId is what the order polls below ask about.
        val token = data(checkout.getCheckoutToken(CheckoutTokenRequest(500101, "robolectric-device", null)))
        // The stand-in's till scans the code on the second poll.
        var order = data(checkout.checkoutInstoreOrder(InstoreCheckoutOrderRequest(500101, token.sessionId)))
        // Polls up to three more times. Once orderFound is true, the remaining iterations do
        // nothing, so at most four order requests are made.
        repeat(3) { if (!order.orderFound) order = data(checkout.checkoutInstoreOrder(InstoreCheckoutOrderRequest(500101, token.sessionId))) }

        // The amount and merchant in both expected texts come from the order found above.
        assertEquals(
            "Confirm your purchase of \$42.50 at Corner Grocer George St" to "You paid \$42.50 to Corner Grocer George St from your Zip Pay",
            confirm { _, overview ->
                overview.parentChildNav.dialogFragmentSubject.onNext(ConfirmPurchaseDialogFragment.newInstance(InstoreCheckoutModel(500101, order, ProductType.ZIP_PAY)))
            }
        )
    }

    @Test
    fun scannedQrCheckout() {
        AppSession.signIn()
        // Camera permission is granted up front so the QR screen can open the scanner.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(
            "Confirm your purchase of \$25.00" to "You paid \$25.00 from your Zip Pay",
            confirm { activity, overview ->
                assertTrue(AppSession.idleUntil { overview.cardsRecyclerView.findViewById<View>(R.id.instoreCardQrBtn)?.isShown == true })
                // The position comes from the view model's list, so it must match the adapter's
                // order.
                val zipPay = overview.newInStoreViewModel.accounts.blockingFirst().indexOfFirst { it.productType == ProductType.ZIP_PAY }
                overview.cardsRecyclerView.findViewHolderForAdapterPosition(zipPay)!!.itemView.findViewById<View>(R.id.instoreCardQrBtn).performClick()
                assertTrue(AppSession.idleUntil { activity.selectedTabTopFragment is QrFragment })
                // What the camera's decoder hands the scanner view on reading the till's code.
                val scanner = (activity.selectedTabTopFragment as QrFragment).scannerView
                (BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(scanner) as BarcodeCallback)
                    .barcodeResult(BarcodeResult(Result("http://127.0.0.1:8099/v3/qr/checkouts/qr-1001", null, null, BarcodeFormat.QR_CODE), null))
            }
        )
    }
}
