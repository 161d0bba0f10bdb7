/*
 * JSON body for creating a virtual card; cardType is MARQETA unless the caller passes another.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.Json

data class VirtualCardCreateRequest(
    @Json(name = "cardType")
    val cardType: VirtualCardType = VirtualCardType.MARQETA,

    @Json(name = "account")
    val accountRequest: AccountRequest,

    @Json(name = "merchantURL")
    val merchantUrl: String?
)
