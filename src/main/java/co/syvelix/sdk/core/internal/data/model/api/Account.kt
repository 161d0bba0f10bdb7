/*
 * API account with Moshi-mapped product and status names, plus mutable UI flags.
 */
package co.syvelix.sdk.core.internal.data.model.api

import com.squareup.moshi.Json

data class Account(
    val id: String,
    @Json(name = "product_name") val productType: ProductType?,
    val status: AccountStatus?,
    @Json(name = "available_balance") val availableBalance: String,
) {

    enum class ProductType(val displayName: String) {
        @Json(name = "Zip Pay") ZIP_PAY("Zip Pay account"),

        @Json(name = "Zip Money") ZIP_MONEY("Zip Money account"),

        UNKNOWN("Unknown"),
    }

    enum class AccountStatus {
        @Json(name = "locked") LOCKED,

        @Json(name = "active") ACTIVE,

        UNKNOWN,
    }

    /**
     * Declared in the body, not the constructor, so equals, hashCode and copy ignore this and
     * hasAvailableBalance.
     */
    var selected = false

    var hasAvailableBalance = true

    /**
     * True only for LOCKED; a null or UNKNOWN status counts as unlocked.
     */
    val isLocked
        get() = status == AccountStatus.LOCKED
}
