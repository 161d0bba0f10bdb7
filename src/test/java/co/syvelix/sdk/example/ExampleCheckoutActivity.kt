/*
 * A plain Activity that builds its two-view layout in code, initialises the Zip SDK in onCreate,
 * and on a button click starts SDK checkout for a fixed cart under REQUEST_CODE. onActivityResult
 * drops other request codes and hands the rest to handleInternalCheckoutResult. That handler
 * writes the charge id and status, or the error, into public fields and statusText, where tests
 * read them. init runs in onCreate before any click can call pay, and a result arrives only after
 * pay has started checkout.
 */
package co.syvelix.sdk.example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.syvelix.sdk.data.model.ZipSDKClientCredential
import co.syvelix.sdk.data.model.checkout.ZipOrderItem
import co.syvelix.sdk.intra.Zip
import co.syvelix.sdk.intra.data.model.ZipSDKError
import co.syvelix.sdk.intra.data.model.ZipSDKInternalResult
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart

/** How a calling app pays with the in-app SDK: init once, start checkout, read the result in onActivityResult. */
class ExampleCheckoutActivity : Activity() {

    /**
     * Public and lateinit so tests can click it and read the status; both views are set in
     * onCreate.
     */
    lateinit var payButton: Button
    lateinit var statusText: TextView
    /**
     * These stay null until a result arrives; success sets the charge fields, and a failure sets
     * error.
     */
    var chargeId: String? = null
    var chargeStatus: String? = null
    var error: ZipSDKError? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        payButton = Button(this).apply { text = "Pay with Zip"; setOnClickListener { pay() } }
        statusText = TextView(this)
        // A vertical LinearLayout with the button above the status text.
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(payButton); addView(statusText) })
        // The SDK client registered with Zip; the second argument reaches the SDK as its API key.
        Zip.getInstance().init(ZipSDKClientCredential("sdk-demo-client", "sdk-demo-secret"), "placeholder-sdk-api-key") { error ->
            statusText.text = error?.let { "SDK not ready: ${it.errorMessage}" } ?: "Ready"
        }
    }

    private fun pay() {
        // The total equals 110.0 × 1 for the item plus 10.0 delivery, giving 120.0.
        val cart = ZipShoppingCart(
            items = listOf(ZipOrderItem(name = "Trail shoes", amount = 110.0, quantity = 1)),
            delivery = 10.0,
            totalAmount = 120.0,
            reference = "order-42",
        )
        // The SDK starts its checkout from this activity for a result under REQUEST_CODE.
        Zip.getInstance().checkout(this, REQUEST_CODE, cart)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request are left alone.
        if (requestCode != REQUEST_CODE) return
        Zip.getInstance().handleInternalCheckoutResult(resultCode, data, object : Zip.ZipSDKResultHandler<ZipSDKInternalResult> {
            override fun onSuccess(result: ZipSDKInternalResult?) {
                // The result and its chargeResponse may be null; then both fields stay null and
                // the text reads "Paid: null (null)".
                chargeId = result?.chargeResponse?.id
                chargeStatus = result?.chargeResponse?.status
                statusText.text = "Paid: $chargeId ($chargeStatus)"
            }

            override fun onCancel() {
                statusText.text = "Checkout cancelled"
            }

            override fun onError(error: ZipSDKError) {
                // The qualifier sets the activity's field rather than the parameter of the same
                // name.
                this@ExampleCheckoutActivity.error = error
                statusText.text = "Checkout failed: ${error.errorMessage}"
            }
        })
    }

    companion object {
        /**
         * Any value works as long as pay and onActivityResult use the same one.
         */
        const val REQUEST_CODE = 4242
    }
}
