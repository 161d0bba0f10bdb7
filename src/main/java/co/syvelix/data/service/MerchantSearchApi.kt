/*
 * Declares the merchant search call. q carries the query text, page defaults to 1 and size
 * defaults to MAXIUMUM_SEARCH_QUERY_RESULTS.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface MerchantSearchApi {

    @GET("merchants")
    fun getMerchantSearchData(
        @Query("q") query: String,
        @Query("p") page: Int = 1,
        @Query("size") size: Int = MAXIUMUM_SEARCH_QUERY_RESULTS
    ): Observable<ApiResult<MerchantSearchResponse>>
}
