/*
 * Maps a product type to its trackingName, returned as a nullable Any.
 */
package co.syvelix.view.instore.v2

import co.syvelix.data.model.service.ProductType

internal object NewInStoreOverviewFragmentOnStart26 : Function1<ProductType, Any?> {
    override fun invoke(type: ProductType): Any? = type.trackingName
}
