/*
 * Card repayment details read from JSON: holder name, an optional scheme, the card number and the
 * expiry.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

data class CardDetails(
    @Json(name = "cardholder_name") val cardholderName: String,
    val scheme: String?,
    @Json(name = "card_number") val cardNumber: String,
    val expiry: String
) : RepaymentMethodDetails()
