/*
 * Identifies the inviting customer, with their code and first name.
 */
package co.syvelix.data.model.pojo.referfriend

data class SendInvitesReferrer(
    val customerId: String,
    val code: String,
    val firstName: String
)
