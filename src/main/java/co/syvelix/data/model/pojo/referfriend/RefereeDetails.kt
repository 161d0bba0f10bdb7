/*
 * Turns a referee record into a contact model for display. It picks email or phone as the contact
 * channel, maps the referral status onto an invite status, and attaches an expiry only for pending
 * invites. The result is null when no usable contact exists.
 */
package co.syvelix.data.model.pojo.referfriend

import co.syvelix.util.formatPhoneNumber

data class RefereeDetails(
    val pubConsumerId: String?,
    val firstName: String,
    val lastName: String?,
    val contactNumber: String?,
    val email: String?,
    val referrerName: String?,
    val applicationStatus: ReferralApplicationStatus = ReferralApplicationStatus.UNKNOWN,
    val expiresIn: Int = 0,
    val modifiedDt: String?,
    val createdDt: String?,
) {
    /**
     * Email wins over phone. With both set, the result is a ContactInfoEmail and the phone is
     * ignored. With only a phone that formatPhoneNumber returns null for, the result is null.
     */
    fun getModel(): ContactInfoModel? {
        var model: ContactInfoModel? = null
        if (email != null) {
            model = ContactInfoEmail(firstName, lastName, email)
        } else if (contactNumber != null) {
            val formattedPhoneNumber = contactNumber.formatPhoneNumber()
            if (formattedPhoneNumber != null) {
                model = ContactInfoPhone(firstName, lastName, formattedPhoneNumber)
            }
        }
        // This when expression has no else, so adding a ReferralApplicationStatus constant fails
        // compilation until it is mapped here.
        model?.inviteStatus = when (applicationStatus) {
            ReferralApplicationStatus.INVITE_SENT -> ContactInviteStatus.INVITED
            ReferralApplicationStatus.APPLICATION_CREATED -> ContactInviteStatus.JOINED
            ReferralApplicationStatus.AMOUNT_CREDITED -> ContactInviteStatus.CREDITED
            ReferralApplicationStatus.INVITE_AGAIN,
            ReferralApplicationStatus.INVITE_AGAIN_EXPIRED -> ContactInviteStatus.RE_INVITE
            ReferralApplicationStatus.USER_ALREADY_INVITED -> ContactInviteStatus.ALREADY_INVITED
            ReferralApplicationStatus.USER_ALREADY_REGISTERED -> ContactInviteStatus.ALREADY_ZIP_USER
            ReferralApplicationStatus.UNKNOWN -> ContactInviteStatus.UNKNOWN
        }

        // Only these two statuses carry an expiry. For example, INVITE_SENT with expiresIn 7 gets
        // metadata expiry 7, while AMOUNT_CREDITED gets no metadata.
        if (applicationStatus == ReferralApplicationStatus.INVITE_SENT
            || applicationStatus == ReferralApplicationStatus.APPLICATION_CREATED
        ) {
            model?.metadata = ContactInfoModelMetadata(expiry = expiresIn)
        }

        return model
    }
}
