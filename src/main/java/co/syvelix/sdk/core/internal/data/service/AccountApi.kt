/*
 * Declares the Retrofit calls that list the customer's accounts and fetch a single account, whose
 * id fills the path segment.
 */
package co.syvelix.sdk.core.internal.data.service

import co.syvelix.sdk.core.internal.data.model.api.Account
import retrofit2.http.GET
import retrofit2.http.Path

internal interface AccountApi {

    @GET("accounts")
    suspend fun getAccounts(): AccountsResponse

    @GET("accounts/{account_id}")
    suspend fun getAccount(@Path("account_id") accountId: String): Account
}
