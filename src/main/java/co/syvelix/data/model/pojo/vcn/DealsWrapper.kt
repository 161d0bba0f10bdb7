/*
 * Wraps a list of MerchantDetails, empty when none is given.
 */
package co.syvelix.data.model.pojo.vcn

data class DealsWrapper(
    val items: List<MerchantDetails> = listOf()
)
