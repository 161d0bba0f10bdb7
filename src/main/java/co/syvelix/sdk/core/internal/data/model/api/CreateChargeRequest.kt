/*
 * Body sent to create a charge. The merchant, account and checkout ids go out under snake_case
 * keys, amount is sent as a string, and currency falls back to AUD when omitted.
 */
package co.syvelix.sdk.core.internal.data.model.api

import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Currency
import com.squareup.moshi.Json

@Suppress("KotlinDataclassWithTooManyArguments")
data class CreateChargeRequest(
    val amount: String,
    val capture: Boolean,
    val description: String? = null,
    val currency: Currency = Currency.AUD,
    val metadata: Map<String, Any>? = null,
    @Json(name = "merchant_id") val merchantId: String,
    @Json(name = "account_id") val accountId: String,
    @Json(name = "checkout_id") val checkoutId: String,
    val reference: String? = null
)
