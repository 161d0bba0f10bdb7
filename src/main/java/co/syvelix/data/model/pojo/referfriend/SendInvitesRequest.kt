/*
 * Pairs a single referrer with the list of people they invite.
 */
package co.syvelix.data.model.pojo.referfriend

data class SendInvitesRequest(
    val referrer: SendInvitesReferrer,
    val referee: List<SendInvitesReferee>
)
