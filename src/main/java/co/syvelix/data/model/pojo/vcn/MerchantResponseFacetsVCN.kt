/*
 * Carries four required VCN error flags, each read by Moshi from the JSON key named in its Json
 * annotation rather than from the property name.
 */
package co.syvelix.data.model.pojo.vcn

import com.squareup.moshi.Json

data class MerchantResponseFacetsVCN(

    @Json(name = "general")
    val isGeneralError: Boolean,

    @Json(name = "unsupported")
    val isUnsupportedError: Boolean,

    @Json(name = "bundledOrder")
    val isBundledOrderError: Boolean,

        @Json(name = "blocked")
        val isBlockedError: Boolean,

)
