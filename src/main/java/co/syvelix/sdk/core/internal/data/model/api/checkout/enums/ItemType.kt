package co.syvelix.sdk.core.internal.data.model.api.checkout.enums

import com.squareup.moshi.Json

enum class ItemType {
	//The item is a product of this order.
	@Json(name = "sku")
	SKU,

	//The item is a tax charge relating to this order.
	@Json(name = "tax")
	TAX,

	//The item is a shipping delivery charge relating to this order.
	@Json(name = "shipping")
	SHIPPING,

	//The item is a discount relating to this order.
	@Json(name = "discount")
	DISCOUNT,

	//The item is a store credit relating to this order.
	@Json(name = "store_credit")
	STORE_CREDIT,
}
