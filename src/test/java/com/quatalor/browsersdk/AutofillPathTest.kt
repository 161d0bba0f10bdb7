package com.quatalor.browsersdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quatalor.FillrApplication
import com.quatalor.browsersdk.apiclient.FillrMappingServiceClient
import com.quatalor.browsersdk.model.JSNativeInterface
import com.quatalor.userdataaccessor.UserDataAccessorImp
import com.quatalor.userdataaccessor.userdatatypes.UserCellPhoneNumber
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The shop browser's autofill path, joined as ZipApp and ShopsWebFragment join it: the widget is
 * injected into a finished page, the widget's field report is mapped, and the fill sent back to the
 * page carries the host's data first and the stored profile for the rest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutofillPathTest {

    /** A real WebView that keeps every script it is asked to evaluate (the shadow keeps the last). */
    private class RecordingWebView(context: Context) : WebView(context) {
        val scripts = mutableListOf<String>()
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            scripts += script
            super.evaluateJavascript(script, resultCallback)
        }
    }

    @Test
    fun checkoutFormIsFilledFromHostDataThenStoredProfile() {
        val app = RuntimeEnvironment.getApplication()
        FillrApplication.getInstance().init(app) // ZipApp.onCreate
        // The user's stored profile, through the SDK's import API.
        UserDataAccessorImp(app).apply {
            importFirstName("Stored")
            importEmails(listOf("ann@example.com"))
            importCellPhoneNumbers(listOf(UserCellPhoneNumber("61", "0412345678")))
        }
        // ShopsWebViewModel.mappingData for a customer with no email or phone on file.
        val hostData = mapOf(
            "PersonalDetails.FirstName" to "Ann",
            "PersonalDetails.LastName" to "Lee",
            "AddressDetails.PostalAddress.AddressLine1" to "1 George St",
            "AddressDetails.PostalAddress.PostalCode" to "2000"
        )

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = RecordingWebView(activity)
        activity.setContentView(webView)

        // ShopsWebFragment.setupFillrWebView, onFormDetected and onPageFinished.
        val fillr = Fillr.getInstance()
        fillr.isEnabled = true
        fillr.setCartInformationExtractionEnabled(true)
        fillr.setCartInformationExtractionListener { _, _ -> }
        fillr.profileDataListener { view, mapping ->
            mapping?.apply {
                setProfileData(hostData)
                fillr.performAutofillOnWebView(view, mapping)
            }
        }
        fillr.trackWebView(webView)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                if (URLUtil.isNetworkUrl(url)) fillr.onPageFinished(view)
            }
        }

        val url = "https://shop.example/checkout"
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        webView.loadDataWithBaseURL(url, CHECKOUT_HTML, "text/html", "utf-8", url)
        shadowOf(Looper.getMainLooper()).idle()

        val widget = app.assets.open("FillrWidget-Android.js").bufferedReader().readText()
        assertEquals(widget, webView.scripts.first())
        val setViewId = webView.scripts.single { it.startsWith("PopWidgetInterface.setViewId(") }
        assertTrue(webView.scripts.containsAll(listOf("PopWidgetInterface.setupEvents(window);",
            "PopWidgetInterface.startMonitor();", "PopWidgetInterface.getFields();")))
        val viewId = Regex("'([0-9a-f-]{36})'").find(setViewId)!!.groupValues[1]

        // The widget's getFields() answer for CHECKOUT_HTML: each input's id (or name) and its hint.
        val fields = JSONArray()
        listOf("first_name" to "first_name", "last_name" to "last_name", "email" to "email",
            "phone" to "phone", "address" to "address_line1", "postcode" to "postcode", "promo" to "ignore")
            .forEach { (id, param) -> fields.put(JSONObject().put("id", id).put("param", param)) }
        val bridge = shadowOf(webView).getJavascriptInterface("FillrNativeInterface") as JSNativeInterface
        bridge.setFields(JSONObject().put("view_id", viewId).put("url", url).put("fields", fields).toString())
        shadowOf(Looper.getMainLooper()).idle()

        val fill = webView.scripts.single { it.startsWith("PopWidgetInterface.fill(") }
        val values = JSONObject(fill.removePrefix("PopWidgetInterface.fill(").removeSuffix(");"))
        assertEquals(
            mapOf("first_name" to "Ann", "last_name" to "Lee", "email" to "ann@example.com",
                "phone" to "0412345678", "address" to "1 George St", "postcode" to "2000"),
            values.keys().asSequence().associateWith { values.getString(it) })
    }

    @Test
    fun partsNamedUnderAGroupWordMapToTheirOwnFields() {
        // Ids as a checkout that nests its inputs under shipping_address gives them to the widget.
        val postal = "AddressDetails.PostalAddress."
        assertEquals(
            listOf("PersonalDetails.FirstName", postal + "AddressLine1", postal + "AddressLine2", postal + "Suburb",
                postal + "AdministrativeArea", postal + "PostalCode", postal + "Country",
                "ContactDetails.CellPhones.CellPhone.Number"),
            mappedParams(listOf("first_name", "address1", "address2", "city", "province", "zip", "country", "phone")
                .map { "checkout_shipping_address_$it" }))
        // Card parts whose names start with the broad word creditcard.
        val card = "CreditCards.CreditCard."
        assertEquals(
            listOf(card + "Number", card + "CCV", card + "Expiry.Month", card + "Expiry.Year", card + "Type"),
            mappedParams(listOf("number", "cvv", "expiry_month", "expiry_year", "type").map { "credit_card_$it" }))
    }

    /** The params that the mapping service gives fields with these ids, in their order. */
    private fun mappedParams(ids: List<String>): List<String> {
        val fields = JSONArray()
        ids.forEach { fields.put(JSONObject().put("id", it).put("param", "ignore")) }
        val mapped = FillrMappingServiceClient(Fillr.getInstance())
            .getMappings(JSONObject().put("view_id", "v").put("fields", fields).toString())
            .getJSONArray("fields")
        return ids.indices.map { mapped.getJSONObject(it).getString("param") }
    }

    private companion object {
        const val CHECKOUT_HTML = """<form>
            <input id="first_name" autocomplete="given-name"><input id="last_name" autocomplete="family-name">
            <input id="email" type="email"><input id="phone" type="tel">
            <input id="address" autocomplete="address-line1"><input id="postcode" autocomplete="postal-code">
            <input id="promo"><input type="submit"></form>"""
    }
}
