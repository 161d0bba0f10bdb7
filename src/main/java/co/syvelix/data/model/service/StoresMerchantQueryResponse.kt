/*
 * Holds merchants and categories, merged into one list with categories first.
 */
package co.syvelix.data.model.service

data class StoresMerchantQueryResponse(
    val merchants: List<Merchant>,
    val categories: List<Category>
) {
    val asStoresResultList: List<StoresResult>
        get() = categories + merchants
}
