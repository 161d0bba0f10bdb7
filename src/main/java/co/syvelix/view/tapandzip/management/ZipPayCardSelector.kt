package co.syvelix.view.tapandzip.management

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.VirtualCard
import io.reactivex.functions.Function

/**
 * Picks the first Zip Pay card, or the empty card when there is none.
 */
internal object ZipPayCardSelector : Function<List<VirtualCard>, VirtualCard> {
    override fun apply(cards: List<VirtualCard>): VirtualCard {
        // Returns VirtualCard.EMPTY, never null, so the stream emits a value even for an empty
        // list.
        return cards.firstOrNull { card -> card.product == ProductType.ZIP_PAY } ?: VirtualCard.EMPTY
    }
}
