/*
 * Holds an auth error string that dataModule.fromJson builds from nullable JSON text.
 */
package co.syvelix.sdk.core.internal.data.model.api.error

import co.syvelix.sdk.core.internal.module.dataModule

data class AuthError(
	val error: String,
) {
	companion object {
		fun fromJsonSerializedString(json: String?): AuthError? =
			dataModule.fromJson(json, AuthError::class.java)
	}
}
