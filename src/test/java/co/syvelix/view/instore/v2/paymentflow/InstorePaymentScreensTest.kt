package co.syvelix.view.instore.v2.paymentflow

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.syvelix.AppTestRunner
import co.syvelix.R
import co.syvelix.data.model.pojo.instore.CheckoutModel
import co.syvelix.data.model.pojo.instore.InstoreCheckoutModel
import co.syvelix.data.model.pojo.instore.QrCheckoutModel
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.checkout.instore.InstoreCheckoutOrderRequest
import co.syvelix.data.model.service.checkout.qr.QrOrderApi
import co.syvelix.data.model.service.instore.CheckoutTokenRequest
import co.syvelix.data.repository.CheckoutRepository
import co.syvelix.data.service.MfaApi
import co.syvelix.data.service.MfaVerifyRequest
import co.syvelix.testing.AppSession
import co.syvelix.view.instore.v2.NewInStoreOverviewFragment
import co.syvelix.view.main.MainActivity
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.time.Duration

/** Jobs 27 and 28: the in-store confirm sheet and the success screen for a barcode order and a scanned QR checkout. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class InstorePaymentScreensTest {

    private lateinit var server: StubServer
    private val koin get() = AppSession.signIn().getKoin()

    @Before
    fun startServer() {
        server = StubServer.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun <T : Any> data(source: Observable<ApiResult<T>>): T {
        var result: T? = null
        source.take(1).subscribe { result = (it as ApiSuccess<T>).data }
        check(AppSession.idleUntil { result != null })
        return result!!
    }

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** Shows the sheet from the in-store tab, as the order polling and the QR scanner do; gives its text and, paying, the success screen's. */
    private fun confirm(model: CheckoutModel, pay: Boolean = true): Pair<String, String?> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.bottomNav.selectedItemId = R.id.tab_in_store
        shadowOf(Looper.getMainLooper()).idle()
        val overview = all(activity.supportFragmentManager).filterIsInstance<NewInStoreOverviewFragment>().first()
        overview.parentChildNav.dialogFragmentSubject.onNext(ConfirmPurchaseDialogFragment.newInstance(model))
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = all(activity.supportFragmentManager).filterIsInstance<ConfirmPurchaseDialogFragment>().single()
        val sheetText = sheet.confirmPurchaseText.text.toString()
        if (!pay) return sheetText to null
        sheet.confirmBtn.performClick()
        var success: PaymentSuccessFragment? = null
        assertTrue(AppSession.idleUntil {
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
        val token = data(checkout.getCheckoutToken(CheckoutTokenRequest(500101, "robolectric-device", null)))
        // The stand-in's till scans the code on the second poll.
        var order = data(checkout.checkoutInstoreOrder(InstoreCheckoutOrderRequest(500101, token.sessionId)))
        repeat(3) { if (!order.orderFound) order = data(checkout.checkoutInstoreOrder(InstoreCheckoutOrderRequest(500101, token.sessionId))) }

        assertEquals(
            "Confirm your purchase of \$42.50 at Corner Grocer George St" to "You paid \$42.50 to Corner Grocer George St from your Zip Pay",
            confirm(InstoreCheckoutModel(500101, order, ProductType.ZIP_PAY))
        )
    }

    @Test
    fun qrCheckout() {
        val order = data(koin.get<QrOrderApi>().getQrCheckoutOrder("http://127.0.0.1:8099/v3/qr/checkouts/qr-1001"))
        assertEquals(
            "Confirm your purchase of \$25.00" to "You paid \$25.00 from your Zip Pay",
            confirm(QrCheckoutModel("zp-100234", order, ProductType.ZIP_PAY))
        )
    }
}
