/*
 * Request body for creating a charge; Moshi writes checkoutId and accountId under snake_case keys,
 * and currency defaults to AUD.
 */
package co.syvelix.data.model.service.checkout.qr

import com.squareup.moshi.Json

data class QrChargePostRequest (
        val amount: String,
        val capture: Boolean? = null,
        val currency: String = "AUD",
        val description: String? = null,
        @Json(name = "checkout_id") val checkoutId: String?,
        val reference: String? = null,
        @Json(name = "account_id") val accountId: String? = null
)
