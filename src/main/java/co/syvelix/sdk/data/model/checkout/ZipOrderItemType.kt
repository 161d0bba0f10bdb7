/*
 * Kinds of order item. ZipOrderItem parcels them by constant name and reads them back with
 * valueOf.
 */
package co.syvelix.sdk.data.model.checkout

enum class ZipOrderItemType {
    SKU,
    TAX,
    SHIPPING,
    DISCOUNT,
    STORE_CREDIT
}
