/*
 * Picks the first ZIP_PAY card from the list, and falls back to VirtualCard.EMPTY when no card
 * matches or the list is empty.
 */
package co.syvelix.view.tapandzip

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.VirtualCard
import io.reactivex.functions.Function

object WalletZipPayCardSelector : Function<List<VirtualCard>, VirtualCard> {
    override fun apply(cards: List<VirtualCard>): VirtualCard {
        return cards.firstOrNull { it.product == ProductType.ZIP_PAY } ?: VirtualCard.EMPTY
    }
}
