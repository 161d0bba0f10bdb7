/*
 * Fetches deals one page at a time through the merchants API.
 */
package co.syvelix.data.repository

import co.syvelix.data.model.pojo.vcn.DealsWrapper
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.service.MerchantsApi
import io.reactivex.Observable

class DealsRepository(
    private val merchantsApi: MerchantsApi

) {
    fun getDeals(page: Int): Observable<ApiResult<DealsWrapper>> {
        // The page size is always NUMBER_OF_RESULTS_PER_PAGE, which is ten.
        return merchantsApi.getDeals(page, NUMBER_OF_RESULTS_PER_PAGE)
    }
}
