/*
 * Wraps the per-invitee results; EMPTY is one shared instance that holds no items.
 */
package co.syvelix.data.model.pojo.referfriend

data class SendInvitesResponse(
    val refereeDetailsResponses: List<SendInvitesResponseItem>
) {
    companion object {
        val EMPTY = SendInvitesResponse(emptyList())
    }
}
