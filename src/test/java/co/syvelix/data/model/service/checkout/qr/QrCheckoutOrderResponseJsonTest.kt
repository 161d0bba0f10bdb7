/*
 * Reads a QrOrderResponse through ApplicationJsonAdapterFactory.INSTANCE and checks that the
 * snake_case key selected_shipping_method lands in selectedShippingMethod; amount and currency
 * only need to parse.
 */
package co.syvelix.data.model.service.checkout.qr

import co.syvelix.data.adapters.ApplicationJsonAdapterFactory
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test

/** A QR checkout's order as the app's Kotshi adapters read it. */
class QrCheckoutOrderResponseJsonTest {

    private val adapter = Moshi.Builder()
        .add(ApplicationJsonAdapterFactory.INSTANCE)
        .build()
        .adapter(QrCheckoutOrderResponse.QrOrderResponse::class.java)

    @Test
    fun theSelectedShippingMethodIsRead() {
        val order = adapter.fromJson("""{"amount":"25.00","currency":"AUD","selected_shipping_method":"standard"}""")!!
        assertEquals("standard", order.selectedShippingMethod)
    }
}
