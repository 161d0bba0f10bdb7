/*
 * Declares the Retrofit call that fetches one account's repayment schedule, with the account id
 * filling the {id} path segment.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.wallet.RepaymentSchedule
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface AccountsApi {

    @GET("accounts/{id}/repayment-schedule")
    fun getRepaymentSchedule(@Path("id") accountId: String): Observable<ApiResult<RepaymentSchedule>>
}
