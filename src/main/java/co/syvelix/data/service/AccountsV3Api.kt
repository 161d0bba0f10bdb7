/*
 * Declares a Retrofit call that lists the customer's accounts from the accounts endpoint as an
 * Observable result.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.wallet.AccountsV3Response
import io.reactivex.Observable
import retrofit2.http.GET

interface AccountsV3Api {

    @GET("accounts")
    fun getAccounts(): Observable<ApiResult<AccountsV3Response>>
}
