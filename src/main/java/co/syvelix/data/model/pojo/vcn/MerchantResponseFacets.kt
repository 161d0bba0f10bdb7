/*
 * Pairs a merchant's offer count, zero by default, with its VCN error flags.
 */
package co.syvelix.data.model.pojo.vcn

data class MerchantResponseFacets(

    val offers: Int = 0,

    val vcn: MerchantResponseFacetsVCN,

    )
