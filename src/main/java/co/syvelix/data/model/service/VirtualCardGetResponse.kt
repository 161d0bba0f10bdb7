/*
 * Wraps the card list from a card lookup and picks out the multi-use cards that can still be used.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

data class VirtualCardGetResponse(
    @Json(name = "cards") val cards: List<VirtualCard>
) {
    /**
     * Keeps only ZIP_PAY multi-use cards that are not terminated or closed; an empty list gives an
     * empty result.
     */
    fun getMultiUseCards(): List<VirtualCard> = cards.filter {
        it.product == ProductType.ZIP_PAY &&
                it.type == CardType.MULTI_USE &&
                (it.status != CardStatus.TERMINATED && it.status != CardStatus.CLOSED)
    }
}
