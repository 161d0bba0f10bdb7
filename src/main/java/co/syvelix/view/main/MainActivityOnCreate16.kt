/*
 * Rx BiFunction that returns the product types found in both lists as a set, in
 * visibleProductTypes order and with duplicates removed.
 */
package co.syvelix.view.main

import co.syvelix.data.model.service.ProductType
import io.reactivex.functions.BiFunction

internal object MainActivityOnCreate16 : BiFunction<List<ProductType>, List<ProductType>, Set<ProductType>> {
    override fun apply(needWebviewProducts: List<ProductType>, visibleProductTypes: List<ProductType>): Set<ProductType> =
        visibleProductTypes.intersect(needWebviewProducts)
}
