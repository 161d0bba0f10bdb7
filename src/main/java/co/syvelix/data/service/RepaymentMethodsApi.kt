/*
 * Reads repayment methods, either the whole list or a single method selected by id.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.RepaymentMethod

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path

interface RepaymentMethodsApi {
    @GET("repayment-methods")
    fun getRepaymentMethods(): Observable<ApiResult<List<RepaymentMethod>>>

    /**
     * accountId fills the {id} path segment.
     */
    @GET("repayment-methods/{id}")
    fun getRepaymentMethod(
        @Path("id") accountId: String
    ): Observable<ApiResult<RepaymentMethod>>

}
