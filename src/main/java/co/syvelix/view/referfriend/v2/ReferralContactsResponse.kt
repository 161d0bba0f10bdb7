/*
 * Pairs the referrer's details response with the list of contacts that can be invited.
 */
package co.syvelix.view.referfriend.v2

import co.syvelix.data.model.pojo.referfriend.ContactInfoModel
import co.syvelix.data.model.pojo.referfriend.ReferrerDetailsResponse

data class ReferralContactsResponse(
        val detailsResponse: ReferrerDetailsResponse,
        val contacts: List<ContactInfoModel>
)
