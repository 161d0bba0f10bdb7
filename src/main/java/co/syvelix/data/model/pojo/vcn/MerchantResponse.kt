/*
 * Holds merchant items; isZipMerchant is true only when total exceeds zero, so the default -1
 * gives false.
 */
package co.syvelix.data.model.pojo.vcn

data class MerchantResponse(
    val items: List<MerchantDetails> = emptyList(),
    val total: Int = -1,
    val page: Int? = -1,
    val facets: MerchantResponseFacets? = null
) {
    fun isZipMerchant(): Boolean {
        return total > 0
    }
}
