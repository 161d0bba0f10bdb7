/*
 * Describes a checkout order that Moshi reads from JSON, with the snake_case keys renamed through
 * @Json, and that can be written to an Android Parcel. Only amount has no default.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout

import android.os.Parcelable

import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.Currency
import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.OrderStatus
import co.syvelix.sdk.core.internal.helper.ext.generateUUID

import com.squareup.moshi.Json

import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

@Parcelize
data class Order(
    val reference: String? = null,
    val amount: String,
    val currency: Currency = Currency.AUD,
    val created: Int = 0,
    val email: String? = null,
    val id: String = generateUUID(),
    val items: List<OrderItem>? = null,
    val metadata: Map<String, @RawValue Any?>? = null,
    @Json(name = "selected_shipping_method")
    val selectedShippingMethod: String? = null,
    val shipping: Shipping? = null,
    val status: OrderStatus? = null,
    @Json(name = "cart_reference")
    val cartReference: String? = null,
    val updated: Int? = null,
    val media: Media? = null,
) : Parcelable
