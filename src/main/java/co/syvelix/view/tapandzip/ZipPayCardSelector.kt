/*
 * Applies the same rule as WalletZipPayCardSelector: it takes the first ZIP_PAY card, or
 * VirtualCard.EMPTY when there is none, including for an empty list.
 */
package co.syvelix.view.tapandzip

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.VirtualCard
import io.reactivex.functions.Function

object ZipPayCardSelector : Function<List<VirtualCard>, VirtualCard> {
    override fun apply(cards: List<VirtualCard>): VirtualCard {
        return cards.firstOrNull { it.product == ProductType.ZIP_PAY } ?: VirtualCard.EMPTY
    }
}
