package co.syvelix.data.repository

import android.database.Cursor
import android.provider.ContactsContract
import co.syvelix.ZipApp
import co.syvelix.data.model.pojo.referfriend.ContactInfoEmail
import co.syvelix.data.model.pojo.referfriend.ContactInfoModel
import co.syvelix.data.model.pojo.referfriend.ContactInfoPhone
import co.syvelix.data.model.pojo.referfriend.ReferrerDetailsResponse
import co.syvelix.data.model.pojo.referfriend.SendInvitesRequest
import co.syvelix.data.model.pojo.referfriend.SendInvitesResponse
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.service.ReferralApi
import co.syvelix.util.formatPhoneNumber
import co.syvelix.util.isValidEmail
import io.reactivex.Observable

class ReferralRepository(private val referralApi: ReferralApi) {
    fun getReferrerDetails(consumerId: String): Observable<ApiResult<ReferrerDetailsResponse>> {
        return referralApi.getReferrerDetails(consumerId)
    }

    fun sendInvites(sendInvitesRequest: SendInvitesRequest): Observable<ApiResult<SendInvitesResponse>> {
        return referralApi.sendInvites(sendInvitesRequest)
    }

    /**
     * Returns email and phone entries only for contacts that have a given name. Emails come before
     * phones. A null cursor, or any exception while querying or reading, gives an empty list. For
     * example, contact 7 "Ann" with two valid emails and one phone gives two ContactInfoEmail
     * entries, then one ContactInfoPhone entry.
     */
    fun fetchContactsList(): List<ContactInfoModel> =
            try {
                val contactList = mutableListOf<ContactInfoModel>()
                constructContactsCursor()?.use { cursor -> cursor.run {
                    // The maps are linked, so their entries keep the order in which contacts were
                    // first seen.
                    val contactNamesMap = linkedMapOf<String, ContactsName>() // a map to store contact names (linked to contact id)
                    val contactsEmailsMap = linkedMapOf<String, MutableList<String>>() // a map to store contact emails (linked to contact id)
                    val contactsPhonesMap = linkedMapOf<String, MutableList<String>>() // a map to store contact phone numbers (linked to contact id)

                    while (moveToNext()) {
                        // These column indexes follow the projection order in
                        // constructContactsCursor: 0 CONTACT_ID, 2 MIMETYPE, 3 DATA, 4 GIVEN_NAME,
                        // 5 FAMILY_NAME. Reordering that array breaks these reads.
                        val contactID = getLong(0).toString()
                        val contactType = getString(2)
                        val contactTypeValue = getString(3) // this string can represent two things based on the type.. either Phone or Email

                        when (contactType) {
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                                // for the types that has an email...
                                if (contactTypeValue.isValidEmail()) { // add this to contactEmails if its an email
                                    // The email is appended to the contact's existing list, or the
                                    // contact starts a new one-item list.
                                    val contactEmails = contactsEmailsMap.get(contactID)?.also {
                                        it.add(contactTypeValue)
                                    } ?: run {
                                        contactsEmailsMap[contactID] = mutableListOf(contactTypeValue)
                                    }
                                }
                            }
                            // Numbers for which formatPhoneNumber returns null are dropped.
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                                // for the types that has a phone number...
                                contactTypeValue.formatPhoneNumber()?.run {// add this to contactPhones if it could be formatted
                                    val contactPhones = contactsPhonesMap.get(contactID)?.also {
                                        it.add(this)
                                    } ?: run {
                                        contactsPhonesMap[contactID] = mutableListOf(this)
                                    }
                                }
                            }
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                                // for the types that has contact names...
                                val givenName = getString(4)
                                val lastName = getString(5)

                                // A contact with no given name gets no entry here, so
                                // resolveContacts later discards its emails and phones.
                                givenName?.let { contactNamesMap[contactID] = ContactsName(it, lastName) }
                            }
                        }
                    }

                    // resolve emails and phones now.
                    val resolvedEmailsList = resolveContacts(contactNamesMap, contactsEmailsMap, ContactType.EMAIL)
                    val resolvedPhonesList = resolveContacts(contactNamesMap, contactsPhonesMap, ContactType.PHONE)

                    // add em'!
                    contactList.addAll(resolvedEmailsList)
                    contactList.addAll(resolvedPhonesList)

                    close()
                } }
                // get rid of duplicates
                contactList.toSet().toList()

            } catch (e: Exception) {
                // get nothing.
                listOf<ContactInfoModel>()
            }


    private fun constructContactsCursor(): Cursor? {
        val context = ZipApp.context
        val contentResolver = context.contentResolver
        val notSortedColumns = arrayOf(ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Contactables.DATA,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)

        // Postal-address rows pass this filter but match no branch of the when, so they are
        // skipped.
        val whereFilter = "mimetype IN ('vnd.android.cursor.item/name', 'vnd.android.cursor.item/phone_v2', 'vnd.android.cursor.item/email_v2', 'vnd.android.cursor.item/postal-address_v2')"

        val contactsUriType = ContactsContract.Data.CONTENT_URI

        // name rows first, so names are known before their emails and phones
        val sortBy = "CASE WHEN mimetype = '${ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}' THEN 0 ELSE 1 END ASC, '${ContactsContract.Data.CONTACT_ID}'"

        return contentResolver.query(contactsUriType, notSortedColumns, whereFilter, null, sortBy)
    }

    /**
     * Emits one model per stored value, in dataMap order. Ids missing from namesMap produce
     * nothing.
     */
    private fun resolveContacts(namesMap: Map<String, ContactsName>, dataMap: Map<String, List<String>>, contactType: ContactType): List<ContactInfoModel> {
        val resolvedEmailsList = mutableListOf<ContactInfoModel>()
        dataMap.entries.forEach {
            namesMap[it.key]?.run {// the key is identical.. it will return contact names stored in map
                it.value.forEach {
                    resolvedEmailsList.add(when (contactType) {
                        ContactType.EMAIL -> ContactInfoEmail(firstName, lastName, it)
                        ContactType.PHONE -> ContactInfoPhone(firstName, lastName, it)
                    })
                }
            }
        }

        return resolvedEmailsList
    }

    /**
     * lastName is nullable because the family-name column can be empty.
     */
    data class ContactsName(val firstName: String, val lastName: String?)


    /**
     * Selects whether resolveContacts builds ContactInfoEmail or ContactInfoPhone entries.
     */
    enum class ContactType {
        PHONE, EMAIL
    }
}
