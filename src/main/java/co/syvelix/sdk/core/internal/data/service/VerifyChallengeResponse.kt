/*
 * Models a challenge-verification reply, where snake_case JSON keys map to the access and refresh
 * tokens, the accounts and a default account id, and only id is nullable.
 */
package co.syvelix.sdk.core.internal.data.service

import co.syvelix.sdk.core.internal.data.model.api.Account

import com.squareup.moshi.Json

data class VerifyChallengeResponse(
    val id: String?,
    @Json(name = "access_token")
    val accessToken: String,
    @Json(name = "refresh_token")
    val refreshToken: String,
    val accounts: List<Account>,
    @Json(name = "preferred_account_id")
    val defaultAccountId: String
)
