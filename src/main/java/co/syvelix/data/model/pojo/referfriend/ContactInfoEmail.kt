/*
 * Email variant of a referral contact, whose contact details and formatted details are both the
 * raw email address.
 */
package co.syvelix.data.model.pojo.referfriend

data class ContactInfoEmail(
    override var firstName: String,
    override val lastName: String? = null,
    val email: String
) : ContactInfoModel(firstName, lastName) {

    override val formattedContactDetails: String
        get() = email

    override val contactDetails: String
        get() = email
}
