/*
 * Order types that Moshi maps to the JSON strings "standard" and "express".
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout.enums

import com.squareup.moshi.Json

internal enum class OrderType {
	@Json(name = "standard")
	STANDARD,

	@Json(name = "express")
	EXPRESS,
}
