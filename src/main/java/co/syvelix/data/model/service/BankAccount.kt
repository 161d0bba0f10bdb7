package co.syvelix.data.model.service

import com.squareup.moshi.Json

/**
 * The bank account a repayment method draws on; only the account name may be absent.
 */
data class BankAccount(
    val bsb: String,
    @Json(name = "account_number") val accountNumber: String,
    @Json(name = "account_name") val accountName: String?
) : RepaymentMethodDetails()
