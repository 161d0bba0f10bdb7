/*
 * Declares the Retrofit call that asks whether an account can be unlocked. Each entry of headers
 * is sent as a URL query parameter through @QueryMap.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.wallet.UnlockEligibility
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface CustomerOperationsApi {

    @GET("api/v1/Account/{accountId}/can-unlock")
    fun getUnlockEligibility(
        @Path("accountId") accountId: String,
        @QueryMap headers: Map<String, String>
    ): Observable<ApiResult<UnlockEligibility>>
}
