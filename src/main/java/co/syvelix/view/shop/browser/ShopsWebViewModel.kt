/*
 * Turns text typed into the shop browser into a URL to load, records visited domains and search
 * terms in search history, and gathers customer and virtual card details into an autofill field
 * map. Input on searchContentSubject becomes either a connectable URL or a Google search URL,
 * which is pushed to searchURLSubject. Each value on loadingUrl feeds the URL history and
 * baseDomainUrl. Both updateFillrData overloads write to the shared fillrData, and getMappingData
 * reads from it. clearAll ends the subscriptions made in init and resets fillrData, and onCleared
 * calls it.
 */
package co.syvelix.view.shop.browser

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.pojo.search.SearchHistoryEntry
import co.syvelix.data.model.pojo.search.SearchItemResult
import co.syvelix.data.model.pojo.search.SearchItemResultType
import co.syvelix.data.model.pojo.vcn.VCNMessagingErrorsModel
import co.syvelix.data.model.service.Customer
import co.syvelix.data.model.service.FillrData
import co.syvelix.data.model.service.VirtualCard
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.repository.SearchRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.util.addIfNotBlank
import co.syvelix.util.domainName
import co.syvelix.util.isConnectableUrl
import co.syvelix.util.isZipHost
import co.syvelix.util.logFillrDataDumpEvent
import co.syvelix.util.safeSubstring
import co.syvelix.util.toConnectableUrl
import co.syvelix.util.urlEncoded
import co.syvelix.view.base.DisposableContextViewModel
import com.quatalor.browsersdk.model.FillrCartInformationExtraction
import io.reactivex.Observable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

// Model for Shops WebView
class ShopsWebViewModel : DisposableContextViewModel(), KoinComponent {

    private val searchRepository: SearchRepository by inject()
    private val staticRepository: StaticRepository by inject()

    // Creates an empty subject with search webview
    val searchContentSubject: PublishSubject<String> = PublishSubject.create()
    val searchURLSubject: PublishSubject<String> = PublishSubject.create()
    val backToSearchSubject: PublishSubject<Unit> = PublishSubject.create()
    val searchPageDidSetSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Each value is copied into searchTextInitial by the init subscription, so a later subscriber
     * to searchTextInitial still receives the latest text.
     */
    var searchTextChanged: PublishSubject<String> = PublishSubject.create()
    var searchTextInitial: BehaviorSubject<String> = BehaviorSubject.create()
    val copiedEvent: PublishSubject<String> = PublishSubject.create()
    val hintSubject: PublishSubject<String> = PublishSubject.create()
    val hideHintSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * This initializer runs at construction, so staticRepository is resolved from Koin as soon as
     * the view model is built rather than on first use.
     */
    var shopsErrorMessages: Observable<VCNMessagingErrorsModel> = staticRepository.vcnMessages.withoutErrors()

    val triggerFillrSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * Shared mutable state written field by field by the two updateFillrData overloads and read by
     * getMappingData; clearAll replaces it with a fresh instance.
     */
    private var fillrData: FillrData = FillrData()

    var isZipMerchant = false

    /**
     * Holds the last cart extraction that was logged, so dumpFillrCartInfo can skip repeats.
     */
    var previousCartInfo: FillrDumpCartInfo? = null

    var previouslyNetworkDisconnected = false

    // flags used to determine whether a tool tip hint has been shown before
    var hasShownToolTipDetailsFilledIn = false
    var hasShownToolTipTapHere = false
    var creditCardFormDetected = false

    var hasPreviousWebviewError = false

    val loadingUrl: BehaviorSubject<String> = BehaviorSubject.create()

    /**
     * Set only as a side effect inside baseDomainUrl's map, so it stays empty until something
     * subscribes there; each subscriber runs the map again.
     */
    var merchantUrl = ""

    /**
     * Because loadingUrl is a BehaviorSubject, a new subscriber immediately receives the domain of
     * the most recent URL.
     */
    val baseDomainUrl: Observable<String> = loadingUrl.map {
        merchantUrl = it.domainName
        merchantUrl
    }

    init {
        // The mapping runs on the io scheduler because non-URL input is written to the repository.
        // For example, "red shoes" is not connectable, so it is saved as a search term and
        // replaced by the Google search URL with the encoded term.
        disposables += searchContentSubject
            .observeOn(Schedulers.io())
            .map { item ->
                if (item.isConnectableUrl()) {
                    item.toConnectableUrl()
                } else {
                    saveStringTerm(item)
                    // if is a term append to search host.
                    ZipApp.context.getString(R.string.google_search_url, item.urlEncoded)
                }
            }
            .subscribe(searchURLSubject::onNext)

        // Stores each new loaded URL in the history, skipping Google and Zip hosts.
        disposables += loadingUrl.distinctUntilChanged()
            .subscribe {
                // distinctUntilChanged upstream means the same URL loaded twice in a row is stored
                // only once. The Google check uses contains, so any domain containing that text is
                // skipped.
                val domainName = it.domainName
                if (!domainName.contains(ZipApp.context.getString(R.string.google_domain)) && !domainName.isZipHost()) {
                    val newItem = SearchHistoryEntry(SearchItemResult(domainName, it, SearchItemResultType.HISTORICAL))
                    searchRepository.saveSearchItem(newItem, SearchRepository.SearchHistoryType.URL_HISTORY)
                }
            }

        disposables += searchTextChanged.subscribe {
            searchTextInitial.onNext(it)
        }
    }

    /**
     * Term entries carry no URL and go to the search term history, separate from the URL history
     * kept in init.
     */
    private fun saveStringTerm(content: String) {
        val newItem = SearchHistoryEntry(SearchItemResult(content, type = SearchItemResultType.HISTORICAL))
        searchRepository.saveSearchItem(newItem, SearchRepository.SearchHistoryType.SEARCH_TERM_HISTORY)
    }

    /**
     * Returns null until a URL has been emitted on loadingUrl.
     */
    fun getLoadUrlDomain() = loadingUrl.value?.domainName

    fun dumpFillrCartInfo(rawFillrCartInfo: FillrCartInformationExtraction.FillrCartInformation) {
        val lastInfo = FillrDumpCartInfo.adapt(getLoadUrlDomain().orEmpty(), rawFillrCartInfo)
        // Compares with equals, so an extraction equal to the last one is not logged again. An
        // empty domain is used when no URL has loaded yet.
        if (previousCartInfo != lastInfo) {
            previousCartInfo = lastInfo
            logFillrDataDumpEvent(lastInfo)
        }
    }

    fun updateFillrData(customer: Customer) {
        with(fillrData) {
            firstName = customer.firstName
            lastName = customer.lastName
            gender = customer.gender.name
            phoneNumber = customer.mobileNumber
            email = customer.email
            // A date such as "1990-07-15" gives year 1990, month 07 and day 15. "1990" sets only
            // the year, and month and day keep earlier values.
            val dob = customer.dateOfBirth.split("-")
            if (dob.isNotEmpty()) {
                yearOfBirth = dob[0]
            }
            if (dob.size > 1) {
                monthOfBirth = dob[1]
            }
            if (dob.size > 2) {
                dateOfBirth = dob[2]
            }

            val address = customer.address
            // A missing address writes empty strings, which clears any address stored earlier.
            addressLine1 = address?.line1.orEmpty()
            addressLine2 = address?.line2.orEmpty()
            suburb = address?.city.orEmpty()
            state = address?.state.orEmpty()
            postalCode = address?.postCode.orEmpty()
            country = address?.country.orEmpty()
        }
    }

    fun updateFillrData(virtualCard: VirtualCard) {
        with(fillrData) {
            cardNumber = virtualCard.cardData.cardNumber
            // The first two characters of expiry are taken as the month and the rest as the year,
            // so "0725" gives "07" and "25".
            expiryMonth = virtualCard.cardData.expiry.safeSubstring(0, 2)
            expiryYear = virtualCard.cardData.expiry.safeSubstring(2)
            ccv = virtualCard.cardData.cvv
            cardType = virtualCard.cardData.cardType
            // Built from whatever names fillrData holds at this call, so the customer overload
            // must run first for the name to be filled in.
            nameOnCard = "$firstName $lastName"
        }
    }

    fun getMappingData(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        with(fillrData) {
            map.addIfNotBlank("PersonalDetails.FirstName", firstName)
            map.addIfNotBlank("PersonalDetails.LastName", lastName)
            map.addIfNotBlank("PersonalDetails.Gender", gender)
            map.addIfNotBlank("ContactDetails.Emails.Email.Address", email)
            map.addIfNotBlank("ContactDetails.CellPhones.CellPhone.Number", phoneNumber)
            map.addIfNotBlank("PersonalDetails.BirthDate.Year", yearOfBirth)
            map.addIfNotBlank("PersonalDetails.BirthDate.Month", monthOfBirth)
            map.addIfNotBlank("PersonalDetails.BirthDate.Day", dateOfBirth)
            map.addIfNotBlank("CreditCards.CreditCard.NameOnCard", nameOnCard)
            map.addIfNotBlank("CreditCards.CreditCard.Number", cardNumber)
            map.addIfNotBlank("CreditCards.CreditCard.Type", cardType)
            // Both parts are checked first because the combined "month-year" string contains a
            // hyphen and would not be blank even if one part were empty.
            if (!expiryMonth.isNullOrBlank() && !expiryYear.isNullOrBlank()) map.addIfNotBlank("CreditCards.CreditCard.Expiry", "$expiryMonth-$expiryYear")
            map.addIfNotBlank("CreditCards.CreditCard.Expiry.Month", expiryMonth)
            map.addIfNotBlank("CreditCards.CreditCard.Expiry.Year", expiryYear)
            map.addIfNotBlank("CreditCards.CreditCard.CCV", ccv)
            map.addIfNotBlank("AddressDetails.PostalAddress.AddressLine1", addressLine1)
            map.addIfNotBlank("AddressDetails.PostalAddress.AddressLine2", addressLine2)
            map.addIfNotBlank("AddressDetails.PostalAddress.Suburb", suburb)
            map.addIfNotBlank("AddressDetails.PostalAddress.AdministrativeArea", state)
            map.addIfNotBlank("AddressDetails.PostalAddress.PostalCode", postalCode)
            map.addIfNotBlank("AddressDetails.PostalAddress.Country", country)
        }
        return map
    }

    /**
     * The init subscriptions live in disposables, so after this call search, history and text
     * forwarding stop for this instance and are not recreated.
     */
    fun clearAll() {
        disposables.clear()
        // A fresh FillrData discards the stored personal and card details.
        fillrData = FillrData()
    }

    override fun onCleared() {
        super.onCleared()
        clearAll()
    }
}
