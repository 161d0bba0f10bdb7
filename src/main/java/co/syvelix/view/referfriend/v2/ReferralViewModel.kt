/*
 * Backs a refer-a-friend screen: it keeps the device contacts, the user's selection and a search
 * filter, and it loads the customer's referral details to tag contacts with their invite status.
 * Clicks and search terms arrive through subjects subscribed in init, and the resulting lists go
 * out through BehaviorSubjects. fetchReferreeDetails stores referralCode and refereeDetails.
 * fetchContactsData, fetchReferredContacts and sendInvites rely on those two fields, so that call
 * should finish first; otherwise contacts carry no statuses and sendInvites returns an empty
 * response.
 */
package co.syvelix.view.referfriend.v2

import co.syvelix.data.model.pojo.referfriend.ContactInfoEmail
import co.syvelix.data.model.pojo.referfriend.ContactInfoModel
import co.syvelix.data.model.pojo.referfriend.ContactInfoPhone
import co.syvelix.data.model.pojo.referfriend.ContactInviteStatus
import co.syvelix.data.model.pojo.referfriend.RefereeDetails
import co.syvelix.data.model.pojo.referfriend.ReferrerDetailsResponse
import co.syvelix.data.model.pojo.referfriend.SendInvitesReferee
import co.syvelix.data.model.pojo.referfriend.SendInvitesReferrer
import co.syvelix.data.model.pojo.referfriend.SendInvitesRequest
import co.syvelix.data.model.pojo.referfriend.SendInvitesResponse
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.getData
import co.syvelix.data.model.service.isSuccess
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.repository.ReferralRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.view.base.DisposableContextViewModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import co.syvelix.util.ZipLogger

class ReferralViewModel : DisposableContextViewModel(), KoinComponent, ZipLogger {
    // Subjects
    var itemClickSubject: PublishSubject<ContactInfoModel> = PublishSubject.create()
    /**
     * A BehaviorSubject replays the latest list to late subscribers. setContacts and each search
     * result both push to it.
     */
    var contactListItemsSubject: BehaviorSubject<List<ContactInfoModel>> = BehaviorSubject.create()
    var referredContactsListItemsSubject: BehaviorSubject<List<ContactInfoModel>> = BehaviorSubject.create()
    /**
     * Each emission is the same selectedContacts instance, so receivers see it change after later
     * clicks.
     */
    var selectedListItemsSubject: PublishSubject<List<ContactInfoModel>> = PublishSubject.create()
    var searchTermSubject: PublishSubject<String> = PublishSubject.create()

    val refreshReferralDataSubject: PublishSubject<Unit> = PublishSubject.create()

    // Repositories
    private val referralRepository: ReferralRepository by inject()
    private val customerRepository: CustomerRepository by inject()
    private val staticRepository: StaticRepository by inject()

    // Backing lists
    private var contacts: List<ContactInfoModel> = emptyList()
    /**
     * The click handler adds contacts without checking MAXIMUM_SELECTED; hasMaxiumumSelections
     * only reports whether the limit has been reached.
     */
    var selectedContacts: MutableList<ContactInfoModel> = mutableListOf()
    private var referredContacts: List<ContactInfoModel> = emptyList()
    private var filteredContacts: MutableList<ContactInfoModel> = mutableListOf()

    var referralCode: String? = null
    var refereeDetails: ReferrerDetailsResponse? = null

    val MAXIMUM_SELECTED = 10

    /**
     * With 9 selected this is false; with 10 or more it is true.
     */
    val hasMaxiumumSelections: Boolean
        get() = selectedContacts.size >= MAXIMUM_SELECTED

    /**
     * Pushes the list to observers, then replaces both backing copies so a later search starts
     * from the new list.
     */
    private fun setContacts(value: List<ContactInfoModel>) {
        contactListItemsSubject.onNext(value)
        filteredContacts = value.toMutableList()
        contacts = value
    }

    private fun setReferredContacts(value: List<ContactInfoModel>) {
        referredContactsListItemsSubject.onNext(value)
        referredContacts = value
    }

    init {
        // Toggles membership. contains and remove use equals, so a second click on an equal
        // contact deselects it.
        disposables += itemClickSubject.subscribe { contact ->
            if (contact in selectedContacts) {
                selectedContacts.remove(contact)
            } else {
                selectedContacts.add(contact)
            }

            selectedListItemsSubject.onNext(selectedContacts)
        }

        // Filtering always starts from the full contacts list, so results don't narrow with each
        // term. Each term replaces the displayed list.
        disposables += searchTermSubject.subscribe { term ->
            val contacts = filterSearchResults(term.toString())
            contactListItemsSubject.onNext(contacts.toMutableList())
        }
    }

    /**
     * Resets state without emitting, so observers keep showing the previous list and selection
     * until the next emission.
     */
    fun clear() {
        filteredContacts = contacts.toMutableList()
        selectedContacts = mutableListOf()
    }

    /**
     * With no stored customer id this returns a single failure Result instead of an error signal.
     * The inner return leaves the function directly.
     */
    fun fetchReferreeDetails(): Observable<Result<ReferralContactsResponse>> {
        return UserPreferences.customerId?.let {
            return fetchRefereeDetailsHelper(it)
        } ?: return Observable.just(Result.failure(IllegalStateException("Could not fetch customer id")))
    }

    private fun fetchRefereeDetailsHelper(customerId: String): Observable<Result<ReferralContactsResponse>> {
        return referralRepository.getReferrerDetails(customerId)
            .switchMap { result ->
                if (result.isSuccess()) {
                    val referrerDetails = result.getData()
                    return@switchMap if (referrerDetails != null) {
                        // A response equal to the empty sentinel is reported as a parse failure.
                        if (referrerDetails == ReferrerDetailsResponse.getEmptyReferrerDetailsResponse()) {
                            Observable.just(Result.failure<ReferralContactsResponse>(IllegalStateException("Unable to parse referrer details response")))
                        } else {
                            // These fields are read later by sendInvites and the contact fetchers.
                            referralCode = referrerDetails.referralCode
                            refereeDetails = referrerDetails

                            // Uses whatever contacts holds now. If fetchContactsData hasn't run
                            // yet, that list is empty, so every referee comes back as its own
                            // model.
                            val updatedContactsList = updateInviteStatus(
                                referrerDetails.refereeDetails,
                                contacts,
                                ReferralInviteResultMode.INVITES_ONLY
                            )

                            Observable.just(
                                Result.success(
                                    ReferralContactsResponse(
                                        detailsResponse = referrerDetails,
                                        contacts = updatedContactsList
                                    )
                                )
                            )
                        }
                    } else Observable.just(
                        Result.failure<ReferralContactsResponse>(
                            IllegalStateException("Unable to parse referrer details response - no data")
                        )
                    )
                } else {
                    // Any non-success result is assumed to be an ApiError; any other type makes
                    // the cast throw.
                    return@switchMap Observable.just(Result.failure<ReferralContactsResponse>((result as ApiError).throwable))
                }
            }
    }

    fun fetchContactsData() {
        val fetchedContacts = referralRepository.fetchContactsList()
        // Until referral details are loaded, contacts are shown as fetched, with no statuses.
        val updatedContacts = refereeDetails?.refereeDetails?.let {
            updateInviteStatus(it, fetchedContacts)
        } ?: fetchedContacts
        setContacts(updatedContacts)
    }

    fun fetchReferredContacts() {
        val fetchedContacts = referralRepository.fetchContactsList()
        val updatedContacts = refereeDetails?.refereeDetails?.let {
            // INVITES_ONLY restricts the referred list to referees, using matching device contacts
            // where they exist.
            updateInviteStatus(it, fetchedContacts, ReferralInviteResultMode.INVITES_ONLY)
        } ?: fetchedContacts
        setReferredContacts(updatedContacts)
    }

    /**
     * Indexes contacts by formattedContactDetails, skipping null keys; on duplicate keys the last
     * contact wins. Matched contacts are changed in place, so ALL_CONTACTS also returns them with
     * updated statuses. For example, with contacts A(x) and B(y) and referees x and z:
     * ALL_CONTACTS gives [A updated, B], and INVITES_ONLY gives [A updated, z's model]. Referees
     * whose getModel() is null are dropped.
     */
    private fun updateInviteStatus(details: List<RefereeDetails>, contacts: List<ContactInfoModel>, mode: ReferralInviteResultMode = ReferralInviteResultMode.ALL_CONTACTS): List<ContactInfoModel> {
        val contactsByFormattedDetails = contacts
            .filter { it.formattedContactDetails != null }
            .associateBy { it.formattedContactDetails }
        val invitedContacts = details.mapNotNull { refereeDetail ->
            contactsByFormattedDetails[refereeDetail.getModel()?.formattedContactDetails]?.apply {
                // A missing status becomes UNKNOWN. metadata is overwritten even when the
                // referee's is null.
                inviteStatus = refereeDetail.getModel()?.inviteStatus ?: ContactInviteStatus.UNKNOWN
                metadata = refereeDetail.getModel()?.metadata
            } ?: refereeDetail.getModel()
        }

        return when(mode) {
            ReferralInviteResultMode.ALL_CONTACTS -> contacts
            ReferralInviteResultMode.INVITES_ONLY -> invitedContacts
        }
    }

    /**
     * Converts the repository's ApiResult into a Kotlin Result carrying the interval list or the
     * error's throwable.
     */
    fun fetchInviteIntervals(): Observable<Result<List<Int>>> {
        return staticRepository.referralInviteInterval
            .switchMap { result ->
                if (result is ApiSuccess) {
                    Observable.just(
                        Result.success(
                            result.data
                        )
                    )
                } else Observable.just(Result.failure<List<Int>>((result as ApiError).throwable))
            }
    }

    fun sendInvites(contacts: List<ContactInfoModel>): Observable<ApiResult<SendInvitesResponse>> {
        // take(1) uses only the first customer emission, so each call sends at most one request.
        return customerRepository.broadcast
            .take(1)
            .switchMap { result ->
                if (result is ApiSuccess && result.getData() != null) {
                    val customer = result.getData()!!
                    val customerId = UserPreferences.customerId
                    val firstName = customer.firstName

                    // Without a code or customer id, the repository is never called and an EMPTY
                    // success is returned.
                    if (referralCode == null || customerId == null) {
                        return@switchMap Observable.just(ApiSuccess<SendInvitesResponse>(SendInvitesResponse.EMPTY))
                    }

                    val referrer = SendInvitesReferrer(
                        customerId = customerId,
                        code = referralCode!!,
                        firstName = firstName
                    )

                    var sendInvitesReferees = mutableListOf<SendInvitesReferee>()

                    // The when compiles as an expression only because its two branches cover every
                    // ContactInfoModel subtype.
                    contacts.forEach {
                        sendInvitesReferees.add(when(it) {
                            is ContactInfoEmail -> {
                                SendInvitesReferee(
                                    firstName = it.firstName,
                                    lastName = it.lastName,
                                    email = it.email
                                )
                            }
                            is ContactInfoPhone -> {
                                SendInvitesReferee(
                                    firstName = it.firstName,
                                    lastName = it.lastName,
                                    contactNumber = it.phoneNumber
                                )
                            }
                        })
                    }

                    val request = SendInvitesRequest(
                        referrer,
                        sendInvitesReferees
                    )

                    // The flag is set before the request runs, whatever its outcome.
                    if(!UserPreferences.hasSentReferAFriendInvite)
                        UserPreferences.hasSentReferAFriendInvite = true

                    return@switchMap referralRepository.sendInvites(request)
                } else {

                    // With no customer data, this asks for a refresh and returns EMPTY; nothing is
                    // sent, so the caller has to call again.
                    customerRepository.refresh()
                    return@switchMap Observable.just(
                        ApiSuccess<SendInvitesResponse>(
                            SendInvitesResponse.EMPTY
                        )
                    )
                }
            }
    }

    private fun filterSearchResults(searchTerm: String): List<ContactInfoModel> {
        // isNotBlank already excludes empty terms, so a blank term returns every contact. Matching
        // is a case-insensitive substring test: "an" matches "Ann" and "Dan". Contacts with a null
        // name never match.
        return if (searchTerm.isNotBlank() && searchTerm.isNotEmpty()) {
            contacts.filter {
                it.name?.lowercase()?.contains(searchTerm.lowercase()) ==
                    true
            }
        } else {
            contacts
        }
    }
}
