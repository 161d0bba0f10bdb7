/*
 * Holds an API error body with an optional challenge, and builds it from JSON text through
 * dataModule.
 */
package co.syvelix.sdk.core.internal.data.model.api.error

import co.syvelix.sdk.core.internal.data.model.api.challenge.ApiChallenge
import co.syvelix.sdk.core.internal.module.dataModule

data class ApiError(
	val type: String,
	val title: String,
	val status: Int,
	val detail: String?,
	val instance: String?,
	val challenge: ApiChallenge?,
) {
	companion object {
		/**
		 * Both the nullable input and the nullable result pass straight through
		 * dataModule.fromJson.
		 */
		fun fromJsonSerializedString(json: String?): ApiError? =
			dataModule.fromJson(json, ApiError::class.java)
	}
}
