package co.syvelix.view.tapandzip

import co.syvelix.data.model.service.VirtualCard

import io.reactivex.functions.Function

/**
 * Passing empty virtualCard to avoid null pointer
 */
internal object FirstVirtualCardSelector : Function<List<VirtualCard>, VirtualCard> {
    /**
     * An empty list yields VirtualCard.EMPTY; cards after the first are ignored.
     */
    override fun apply(it: List<VirtualCard>) = it.firstOrNull() ?: VirtualCard.EMPTY
}
