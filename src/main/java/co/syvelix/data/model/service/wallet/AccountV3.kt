/*
 * Holds one account from a V3 accounts response, with a nullable product and status and its
 * available balance kept as a string.
 */
package co.syvelix.data.model.service.wallet

import co.syvelix.data.model.service.ProductType
import com.squareup.moshi.Json

data class AccountV3(
    val id: String,
    @Json(name = "product_name")
    val productType: ProductType?,
    val status: AccountV3Status?,
    @Json(name = "available_balance")
    val availableBalance: String
) {
    /**
     * A null, ACTIVE or UNKNOWN status all give false.
     */
    fun isLocked(): Boolean = status == AccountV3Status.LOCKED

    enum class AccountV3Status {
        @Json(name = "locked")
        LOCKED,

        @Json(name = "active")
        ACTIVE,

        UNKNOWN
    }
}
