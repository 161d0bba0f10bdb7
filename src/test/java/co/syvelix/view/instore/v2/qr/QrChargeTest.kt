package co.syvelix.view.instore.v2.qr

import co.syvelix.AppTestRunner
import co.syvelix.data.model.pojo.instore.QrCheckoutModel
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.checkout.qr.QrChargePostResponse
import co.syvelix.data.model.service.checkout.qr.QrCheckoutOrderResponse
import co.syvelix.data.model.service.wallet.AccountsV3Response
import co.syvelix.testing.AppSession
import co.syvelix.testing.AppSession.idleUntil
import co.syvelix.view.instore.v2.paymentflow.QrConfirmPurchaseViewModel
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.Json
import stubserver.StubServer
import stubserver.m
import stubserver.s

/** Job 28: a scanned QR order, checked against the accounts and charged, comes back as a captured charge. */
@RunWith(AppTestRunner::class)
class QrChargeTest {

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
    fun aConfirmedQrOrderIsCaptured() {
        AppSession.signIn()
        // The merchant's point of sale shows a QR code for a new checkout.
        val scanned = (URL(server.baseUrl + "/pos/qr-checkouts").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("""{"amount": 25.5}""".toByteArray()) }
            Json.parse(inputStream.reader().readText()).m()["url"].s()!!
        }

        var lookedUp: Pair<*, *>? = null
        QrViewModel().callQrCheckout(scanned).subscribe { lookedUp = it }
        check(idleUntil { lookedUp != null })
        val order = (lookedUp!!.first as ApiSuccess<*>).data as QrCheckoutOrderResponse
        val account = ((lookedUp!!.second as ApiSuccess<*>).data as AccountsV3Response)
            .accounts.first { it.productType == ProductType.ZIP_PAY }

        val confirm = QrConfirmPurchaseViewModel().apply { setup(QrCheckoutModel(account.id, order, ProductType.ZIP_PAY)) }
        var charged: ApiResult<Any>? = null
        confirm.callCheckoutOrderConfirmWebservice().subscribe { charged = it }
        check(idleUntil { charged != null })
        assertEquals("captured", ((charged as ApiSuccess<Any>).data as QrChargePostResponse).status)
    }
}
