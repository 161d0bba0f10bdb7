/*
 * Declares two Retrofit GETs on the same merchants path that return Observables of ApiResult;
 * which query parameters are sent decides which response type is parsed.
 */
package co.syvelix.data.service

import co.syvelix.data.model.pojo.vcn.DealsWrapper
import co.syvelix.data.model.pojo.vcn.MerchantResponse
import co.syvelix.data.model.service.ApiResult

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * get Merchants data
 */
interface MerchantsApi {

    /**
     * Pages through deals with p and n; Kotlin callers may omit f, flag and mobile, which then
     * default to offers, imgix and true.
     */
    @GET("merchants")
    fun getDeals(
        @Query("p") page: Int,
        @Query("n") numberOfResults: Int,
        @Query("f") f: String = "offers",
        @Query("flag") flag: String = "imgix",
        @Query("mobile") mobileFlag: Boolean = true
    ): Observable<ApiResult<DealsWrapper>>

    /**
     * Looks up one merchant by its host, sent as url, with flag defaulting to vcn.
     */
    @GET("merchants")
    fun getMerchant(
        @Query("url") host: String,
        @Query("flag") flag: String = "vcn"
    ): Observable<ApiResult<MerchantResponse>>

}
