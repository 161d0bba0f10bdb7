/*
 * Checkout request body. order and merchantId have no defaults, type defaults to STANDARD, and
 * media defaults to includeQRCode false.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.OrderType

import com.squareup.moshi.Json

internal data class CheckoutRequest(
    val type: OrderType? = OrderType.STANDARD,
    val media: Media = Media(),

    @Json(name = "merchant_id")
    val merchantId: String?,

    val person: Person? = null,
    val order: Order,
    val config: Config? = null,
    val reference: String? = null,
    val metadata: Map<String, Any?>? = null
) {
    /**
     * Serialized under the JSON key include_qr_code.
     */
    data class Media(
        @Json(name = "include_qr_code")
        val includeQRCode: Boolean = false
    )
}
