/*
 * Maps any product type to the same fixed label "QR Code", whatever the type.
 */
package co.syvelix.view.instore.v2

import co.syvelix.data.model.service.ProductType

internal object NewInStoreOverviewFragmentOnStart25 : Function1<ProductType, String> {
    override fun invoke(type: ProductType): String = "QR Code"
}
