/*
 * Gender values that Moshi reads and writes as capitalised JSON names.
 */
package co.syvelix.sdk.core.internal.data.model.api.checkout.enums

import com.squareup.moshi.Json

internal enum class Gender {
	@Json(name = "Male")
	MALE,

	@Json(name = "Female")
	FEMALE,

	@Json(name = "Other")
	OTHER,
}
