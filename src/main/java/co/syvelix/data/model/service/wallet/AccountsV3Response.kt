/*
 * Wraps a V3 accounts response with the preferred account id and the raw list; the filter runs
 * once at construction and keeps accounts whose product type is null.
 */
package co.syvelix.data.model.service.wallet

import co.syvelix.data.model.service.ProductType
import com.squareup.moshi.Json

data class AccountsV3Response(
    @Json(name = "preferred_account_id")
    val defaultAccountId: String?,
    @Json(name = "accounts")
    val _accounts: List<AccountV3>
) {
    // Accounts of unknown product types are left out
    val accounts: List<AccountV3> = _accounts.filter { it.productType != ProductType.UNKNOWN }
}
