/*
 * Builds JSON strings describing a Customer for two support integrations. The first signs the
 * email with a shared HMAC-SHA256 Mac and adds device, OS level, app version and any non-blank
 * names. The second sends only the full name, email and phone.
 */
package co.syvelix.util

import android.os.Build
import co.syvelix.BuildConfig
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.Customer
import org.json.JSONObject
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Created on first use and then shared by every call. The key comes from a string resource, so the
 * app context must exist before the first signature.
 */
private val elevioHmac by lazy {
    Mac.getInstance("HmacSHA256").apply {
        val key = ZipApp.context.getString(R.string.elevio_secret_key).toByteArray()
        init(SecretKeySpec(key, "HmacSHA256"))
    }
}

fun Customer.toElevIOJSONStr(): String {
    // doFinal signs the whole email and resets the Mac, so the shared instance is ready for the
    // next customer.
    val emailSig = elevioHmac.doFinal(email.toByteArray()).toHexString()
    val androidVersion = Build.VERSION.SDK_INT.toString()
    val model = getDeviceIdentifier()
    return JSONObject().apply {
        put("email", email)
        put("user_hash", emailSig)
        put("platformVersion", androidVersion)
        put("device", model)
        put("platform", "android")
        put("appVersion", BuildConfig.VERSION_NAME)
        if (firstName.isNotBlank()) put("firstname", firstName)
        if (lastName.isNotBlank()) put("lastname", lastName)
    }.toString()
}

fun Customer.toZendeskJSONStr(): String = JSONObject().apply {
    // Blanks are not filtered here, so an empty first name gives " Smith".
    put("name", "$firstName $lastName")
    put("email", email)
    put("phone", mobileNumber)
}.toString()
