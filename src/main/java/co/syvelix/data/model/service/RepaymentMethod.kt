/*
 * Repayment method read by Moshi; the JSON key "detail" fills details, and only id and status
 * accept null.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

data class RepaymentMethod constructor(
    val name : String,
    val type : String,
    val defaultMethod : Boolean,
    val customerId : String,
    val id : String?,
    val status : String?,
    @Json(name = "detail") val details : RepaymentMethodDetails
)
