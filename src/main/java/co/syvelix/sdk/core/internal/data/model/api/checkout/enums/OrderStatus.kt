package co.syvelix.sdk.core.internal.data.model.api.checkout.enums

import com.squareup.moshi.Json

/*
@property CREATED Order has been created but not yet paid
@property PAID Order has been paid
@property CANCELED Order has been cancelled
@property FUFILLED The order has been fulfilled
@property RETURNED The order has been returned
* */
enum class OrderStatus {
	@Json(name = "created")
	CREATED,

	@Json(name = "paid")
	PAID,

	@Json(name = "canceled")
	CANCELED,

	/**
	 * Serialized as "fulfilled"; the JSON value comes from the annotation, not the constant name.
	 */
	@Json(name = "fulfilled")
	FUFILLED,

	@Json(name = "returned")
	RETURNED,
}
