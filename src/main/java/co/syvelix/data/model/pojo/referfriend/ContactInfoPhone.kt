/*
 * Phone variant of a referral contact that keeps the raw number and a formatted form.
 */
package co.syvelix.data.model.pojo.referfriend

import co.syvelix.util.formatPhoneNumberPrefixRemoved

data class ContactInfoPhone(
    override var firstName: String,
    override val lastName: String? = null,
    val phoneNumber: String
) : ContactInfoModel(firstName, lastName) {

    /**
     * Computed once from phoneNumber when constructed, so it is what equality in ContactInfoModel
     * compares.
     */
    override val formattedContactDetails: String? = phoneNumber.formatPhoneNumberPrefixRemoved()

    override val contactDetails: String = phoneNumber
}
