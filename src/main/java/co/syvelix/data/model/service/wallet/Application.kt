/*
 * Models a product application read from JSON, with its status, product, optional account type and
 * links. The shouldDisplay property derives visibility from the status alone, and the Status enum
 * maps camelCase JSON strings to constants.
 */
package co.syvelix.data.model.service.wallet

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.RefLink
import com.squareup.moshi.Json

data class Application(
    val id: String,
    val status: Status,
    val product: ProductType,
    @Json(name = "account_type")
    val accountType: AccountType?,
    @Json(name = "_links")
    val refLinks: List<RefLink>?
) {

    val shouldDisplay: Boolean
        get() = when (status) {
            // Submitted, declined, cancelled, expired, contractAccepted and completed applications
            // are hidden.
            Status.REFERRED, Status.IN_PROGRESS, Status.APPROVED -> true
            else -> false
        }

    enum class Status {
        @Json(name = "inProgress")
        IN_PROGRESS,

        @Json(name = "submitted")
        SUBMITTED,

        @Json(name = "approved")
        APPROVED,

        @Json(name = "declined")
        DECLINED,

        @Json(name = "cancelled")
        CANCELLED,

        @Json(name = "referred")
        REFERRED,

        @Json(name = "expired")
        EXPIRED,

        @Json(name = "contractAccepted")
        CONTRACT_ACCEPTED,

        @Json(name = "completed")
        COMPLETED
    }
}
