/*
 * Rx filter that keeps only cards that differ from the VirtualCard.EMPTY placeholder.
 */
package co.syvelix.view.tapandzip

import co.syvelix.data.model.service.VirtualCard
import io.reactivex.functions.Predicate

object VirtualCardNotEmptyPredicate : Predicate<VirtualCard> {
    override fun test(card: VirtualCard): Boolean {
        return card != VirtualCard.EMPTY
    }
}
