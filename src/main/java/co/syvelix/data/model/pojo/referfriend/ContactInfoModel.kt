/*
 * Base type for referral contacts reached by phone or email. Each subtype supplies the raw and
 * formatted contact details. The invite status and metadata are mutable and are not constructor
 * parameters of the subtypes, so callers set them after construction.
 */
package co.syvelix.data.model.pojo.referfriend

sealed class ContactInfoModel(
    open val firstName: String,
    open val lastName: String? = null,
    var inviteStatus: ContactInviteStatus = ContactInviteStatus.CAN_INVITE,
    var metadata: ContactInfoModelMetadata? = null
) {
    abstract val formattedContactDetails: String?

    abstract val contactDetails: String

    /**
     * Joins the names with a space only when lastName is non-null, so ("Ana", null) gives "Ana"
     * and ("Ana", "") gives "Ana ".
     */
    val name: String
        get() = if (lastName != null) "$firstName $lastName" else firstName

    override fun equals(other: Any?): Boolean {
        // Compares only formattedContactDetails, so a phone and an email contact with the same
        // formatted string are equal regardless of name or invite status.
        return other is ContactInfoModel && other.formattedContactDetails == this.formattedContactDetails
    }

    override fun hashCode(): Int {
        var result = firstName.hashCode()
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + inviteStatus.hashCode()
        result = 31 * result + (metadata?.hashCode() ?: 0)
        result = 31 * result + contactDetails.hashCode()
        result = 31 * result + (formattedContactDetails?.hashCode() ?: 0)
        return result
    }
}
