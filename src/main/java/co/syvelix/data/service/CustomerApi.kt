/*
 * Declares the Retrofit call that loads the current customer from the customer endpoint.
 */
package co.syvelix.data.service

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.Customer
import io.reactivex.Observable
import retrofit2.http.GET

interface CustomerApi {

    @GET("customer")
    fun getCustomer(): Observable<ApiResult<Customer>>
}
