/*
 * Holds a virtual card as the service returns it, plus client-side state. The account, expiry time
 * and generated flag are @Transient, so Moshi skips them and callers fill them in after parsing.
 */
package co.syvelix.data.model.service

import co.syvelix.data.model.service.wallet.Account
import co.syvelix.util.annotation.NotUsed
import co.syvelix.view.common.toDollarString
import com.squareup.moshi.Json
import java.util.Date

data class VirtualCard(
    @Transient
    var account: Account? = null,

    val id: String? = null,

    @Transient
    var expiresAt: Long? = null,

    @Json(name = "cardData")
    val cardData: CardData = CardData.EMPTY,

    @Transient
    val isGenerated: Boolean = true,

    val digitalWalletTokens: List<DigitalWalletToken>? = null,
    val maskedCardNumber: String? = null,
    val product: ProductType? = null,
    val status: CardStatus? = null,
    val type: CardType? = null,

    val externalId: String? = null,

    @NotUsed
    val accountId: String? = null,

    @NotUsed
    val balance: Int? = null,

    @NotUsed
    val createdOn: String? = null,

    @NotUsed
    val customerId: String? = null,

    @NotUsed
    val formattedAccountId: String? = null,

    @NotUsed
    val merchantId: String? = null,

    @NotUsed
    val merchantURL: String? = null,

    @NotUsed
    val plasticExpiry: String? = null,

    @NotUsed
    val updatedAt: String? = null,

    @NotUsed
    val usages: Int? = null
) {
    /**
     * Formats the account's arrears balance, or returns an empty string when account or arrears is
     * null.
     */
    val displayOverdue: String
        get() = account?.arrears?.let { it.balance.toDollarString() } ?: ""

    val displayBalance: String
        get() = account?.balance?.let { it.available.toDollarString() } ?: ""

    val productType: ProductType
        get() = account?.productType ?: ProductType.UNKNOWN

    val inWallet
        get() = !digitalWalletTokens.isNullOrEmpty()

    /**
     * Compares epoch milliseconds with the current time, with equality counting as expired; a null
     * expiresAt never counts as expired.
     */
    val isExpired: Boolean
        get() = expiresAt?.let { it <= Date().time } ?: false

    companion object {
        val EMPTY = VirtualCard(cardData = CardData("", "", "", ""), isGenerated = false)

        /**
         * copy() makes a new instance, so assigning account leaves the shared EMPTY unchanged; the
         * result keeps isGenerated = false.
         */
        fun fromAccount(account: Account): VirtualCard =
            EMPTY.copy().apply {
                this.account = account
            }
    }
}
