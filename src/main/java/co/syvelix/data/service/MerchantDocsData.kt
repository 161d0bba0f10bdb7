/*
 * Groups merchant search items into zip, giftcard and nonzip lists, any of which may be null.
 */
package co.syvelix.data.service

data class MerchantDocsData(
    val zip: List<MerchantSearchItem>?,
    val giftcard: List<MerchantSearchItem>?,
    val nonzip: List<MerchantSearchItem>?
)
