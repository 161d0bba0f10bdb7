package co.syvelix.data.model.service.checkout.instore

import co.syvelix.di.GenericJsonParser

import com.squareup.moshi.Json

import java.io.Serializable

/**
 * Represents the response fetch from the order API for
 * checkout creation to allow users to make purchases via
 * the instore modality.
 *
 * @property id The order id.
 * @property orderFound Indicates if the order was found.
 * @property requiresConfirmation Indicates if the order requires confirmation from the user.
 * @property storeName Indicates the store name that will be visible to the user.
 * @property orderStatus The order status.
 * @property amount The purchase amount.
 * @property interestFreeMonths The amount of months the user will be interest/fee free for.
 * @property merchantId The corresponding merchant id for the order.
 * @property timeOutSeconds The amount of the seconds the order is valid for before expiring.
 */
data class InStoreCheckoutOrderResponse(
    val id: Int,
    @Json(name = "order_found")
    val orderFound: Boolean,
    @Json(name = "requires_confirmation")
    val requiresConfirmation: Boolean,
    @Json(name = "store_name")
    val storeName: String,
    @Json(name = "order_status")
    val orderStatus: OrderStatus,
    @Json(name = "amount")
    val amount: Double,
    @Json(name = "interest_free_months")
    val interestFreeMonths: Int,
    @Json(name = "merchant_id")
    val merchantId: Int,
    @Json(name = "time_out_seconds")
    val timeOutSeconds: Int
) : Serializable {

    /**
     * Represents the potential order statuses.
     */
    enum class OrderStatus {
        /**
         * Json names match the server's capitalised status strings, so renaming a constant is
         * harmless but changing a name breaks parsing. Moshi's standard enum adapter fails the
         * whole response on an unlisted status.
         */
        @Json(name = "New")
        NEW,
        @Json(name = "Processed")
        PROCESSED,
        @Json(name = "Cancelled")
        CANCELLED,
        @Json(name = "Pending")
        PENDING,
        @Json(name = "Declined")
        DECLINED,
        @Json(name = "Expired")
        EXPIRED,
        @Json(name = "Approved")
        APPROVED,
        @Json(name = "Completed")
        COMPLETED,
        @Json(name = "Failed")
        FAILED
    }
}

/**
 * The JSON of an empty order response.
 */
val emptyCheckoutOrderResponseJSON: String by lazy {
    // Built and serialised once, on first access. Zeroes, an empty store name and orderFound false
    // stand for no order; NEW is only a placeholder, since orderStatus cannot be null.
    GenericJsonParser.toJson(
        InStoreCheckoutOrderResponse(
            id = 0,
            orderFound = false,
            requiresConfirmation = false,
            storeName = "",
            orderStatus = InStoreCheckoutOrderResponse.OrderStatus.NEW,
            amount = 0.0,
            interestFreeMonths = 0,
            merchantId = 0,
            timeOutSeconds = 0
        )
    )
}
