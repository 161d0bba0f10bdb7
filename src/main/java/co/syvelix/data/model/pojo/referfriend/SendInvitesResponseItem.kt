/*
 * Carries one invite outcome: refereePubCustId, optional name and contact fields, and its
 * inviteStatus.
 */
package co.syvelix.data.model.pojo.referfriend

data class SendInvitesResponseItem(
    val refereePubCustId: String,
    val firstName: String?,
    val lastName: String? = null,
    val contactNumber: String? = null,
    val email: String? = null,
    val inviteStatus: ReferralInviteStatus
)
