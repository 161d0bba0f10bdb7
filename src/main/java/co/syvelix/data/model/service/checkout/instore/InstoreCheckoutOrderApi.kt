package co.syvelix.data.model.service.checkout.instore

import co.syvelix.data.model.service.ApiResult

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Base path for all checkout order apis.
 */
const val CHECKOUT_ORDER_API_PATH = "checkout/order"

/**
 * Retrofit2 APIs related to in-store checkout order related functions.
 *
 */
interface InstoreCheckoutOrderApi {

    /**
     * Attempts to retrieve the checkout order.
     *
     * @param request The get checkout order request object.
     */
    @POST(CHECKOUT_ORDER_API_PATH)
    fun getCheckoutOrder(@Body request: InstoreCheckoutOrderRequest): Observable<ApiResult<InStoreCheckoutOrderResponse>>

    /**
     * Attempts to confirm the checkout order
     *
     * @param orderId The order id.
     * @param consumerId The affiliated consumer id.
     */
    @POST("$CHECKOUT_ORDER_API_PATH/{orderId}/{consumerId}/confirm")
    fun confirmCheckoutOrder(
        @Path("orderId") orderId: Int,
        @Path("consumerId") consumerId: Int
    ): Observable<ApiResult<Unit>>

    /**
     * Cancels the checkout order
     *
     * @param orderId The order id.
     * @param consumerId The affiliated consumer id.
     */
    @POST("$CHECKOUT_ORDER_API_PATH/{orderId}/{consumerId}/cancel")
    fun cancelCheckoutOrder(
        @Path("orderId") orderId: Int,
        @Path("consumerId") consumerId: Int
    ): Observable<ApiResult<Unit>>
}
