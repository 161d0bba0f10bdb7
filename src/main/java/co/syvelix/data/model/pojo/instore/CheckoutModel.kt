/*
 * Sealed base for checkout results, pairing each response with its product type.
 */
package co.syvelix.data.model.pojo.instore

import co.syvelix.data.model.service.ProductType

sealed class CheckoutModel {
    abstract val response: Any
    abstract val productType: ProductType
}
