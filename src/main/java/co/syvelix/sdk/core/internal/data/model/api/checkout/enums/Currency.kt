/*
 * Two currencies, which Moshi maps to lowercase JSON codes.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout.enums

import com.squareup.moshi.Json

enum class Currency {
	@Json(name = "aud")
	AUD,

	@Json(name = "nzd")
	NZD,
}
