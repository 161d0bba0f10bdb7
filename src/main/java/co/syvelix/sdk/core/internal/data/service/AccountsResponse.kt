package co.syvelix.sdk.core.internal.data.service

import co.syvelix.sdk.core.internal.data.model.api.Account
import com.squareup.moshi.Json
import se.ansman.kotshi.JsonSerializable

/**
 * The default account id may be absent or null; accounts is required.
 */
@JsonSerializable
data class AccountsResponse(

    /**
     * ID of default customer account.
     */
    @Json(name = "preferred_account_id")
    val defaultAccountId: String?,

    /**
     * List of customer accounts.
     */
    val accounts: List<Account>,
)
