/*
 * One invitee: firstName is required, and the other contact fields may be null.
 */
package co.syvelix.data.model.pojo.referfriend

data class SendInvitesReferee(
    val firstName: String,
    val lastName: String?,
    val contactNumber: String? = null,
    val email: String? = null
)
