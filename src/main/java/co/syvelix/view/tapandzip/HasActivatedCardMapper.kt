/*
 * Gives true when the list holds any card other than VirtualCard.EMPTY; an empty list gives false.
 */
package co.syvelix.view.tapandzip

import co.syvelix.data.model.service.VirtualCard

import io.reactivex.functions.Function

internal object HasActivatedCardMapper : Function<List<VirtualCard>, Boolean> {
    override fun apply(it: List<VirtualCard>) = it.any { it != VirtualCard.EMPTY }
}
