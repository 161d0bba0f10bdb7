/*
 * Builds and sends requests for virtual payment cards, and passes the other card operations
 * straight to VirtualCardApi. To create a card, it zips three streams into one
 * VirtualCardCreateRequest: the customer profile from CustomerRepository, the visible wallet
 * account with the given id, and the consumer ids of all visible accounts. That request is then
 * posted on the io scheduler. Listing cards waits for the pincode check, and tokenizing adds a
 * fresh random request id and the app version.
 */
package co.syvelix.data.repository

import co.syvelix.BuildConfig
import co.syvelix.data.model.service.AccountRequest
import co.syvelix.data.model.service.AddressDetails
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.Customer
import co.syvelix.data.model.service.CustomerProfile
import co.syvelix.data.model.service.Type
import co.syvelix.data.model.service.VirtualCardCreateRequest
import co.syvelix.data.model.service.VirtualCardCreateResponse
import co.syvelix.data.model.service.VirtualCardGetResponse
import co.syvelix.data.model.service.VirtualCardTokenizeRequest
import co.syvelix.data.model.service.VirtualCardTokenizeResponse
import co.syvelix.data.model.service.VirtualCardType
import co.syvelix.data.model.service.VirtualCardUserAccessTokenResponse
import co.syvelix.data.model.service.data
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.repository.base.BaseRepository
import co.syvelix.data.service.VirtualCardApi
import co.syvelix.di.isPincodePassed

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

import io.reactivex.rxkotlin.Observables

class VirtualCardRepository(
    private val virtualCardApi: VirtualCardApi,
    private val customerRepository: CustomerRepository,
    private val walletRepository: WalletRepository
) : BaseRepository<Unit>() {

    /**
     * For single-use cards, call also sends merchantUrl and uses the consumer ids of every visible
     * account as parentAccountIds.
     */
    fun getOrGenerateSingleUseCard(
        accountId: String,
        merchantUrl: String?
    ): Observable<ApiResult<VirtualCardCreateResponse>> =
        call(accountId = accountId, merchantUrl = merchantUrl, cardType = VirtualCardType.MARQETA)

    /**
     * Multi-use cards send no merchant URL and no parent ids, and call passes the card type's
     * jsonVal as the extra getVirtualCard argument.
     */
    fun getOrGenerateMultiUseCard(
        accountId: String,
    ): Observable<ApiResult<VirtualCardCreateResponse>> =
        call(accountId = accountId, cardType = VirtualCardType.MARQETA_MULTI_USE)

    /**
     * If the pincode has not been passed, filter drops the only item, so the stream completes
     * without emitting and no API request is made; take(1) keeps only the first API result.
     */
    fun getCards(): Observable<ApiResult<VirtualCardGetResponse>> = Observable.just(Unit)
        .filter { pincodeSubject.isPincodePassed }
        .switchMap { virtualCardApi.getMultiUseVirtualCards().take(1) }

    fun blockMultiUseCard(cardId: String): Observable<ApiResult<Unit>> =
        virtualCardApi.blockVirtualCard(cardId)

    fun unblockMultiUseCard(cardId: String): Observable<ApiResult<Unit>> =
        virtualCardApi.unblockVirtualCard(cardId)

    fun getUserAuthToken(): Observable<ApiResult<VirtualCardUserAccessTokenResponse>> =
        virtualCardApi.userAuthToken()

    fun tokenizeCard(
        cardId: String,
        walletId: String,
        hardwareId: String
    ): Observable<ApiResult<VirtualCardTokenizeResponse>> {
        // Each call makes a new UUID, so calling tokenizeCard again for the same card sends a
        // different requestId.
        val uuid = UUID.randomUUID().toString()
        return VirtualCardTokenizeRequest(
            appVersion = BuildConfig.VERSION_NAME,
            cardId = cardId,
            deviceId = hardwareId,
            requestId = uuid,
            walletAccountId = walletId
        ).let {
            virtualCardApi.tokenize(it)
        }
    }

    private fun call(
        accountId: String,
        merchantUrl: String? = null,
        cardType: VirtualCardType
    ): Observable<ApiResult<VirtualCardCreateResponse>> {
        // zip pairs the nth item of each source, so a request is built only after all three have
        // emitted. Because getSelectedAccount stops after one account, at most one request is
        // built. If no visible account has accountId, none is built.
        return Observables.zip(
            getCustomerProfile(),
            getSelectedAccount(accountId),
            getConsumerIds()
        ) { customerProfile, account, consumerIds ->
            VirtualCardCreateRequest(
                cardType = cardType,
                accountRequest = AccountRequest(
                    id = account.id,
                    type = Type(
                        account.type.name,
                        account.productType,
                        account.type.referenceCode ?: "ZIP"
                    ),
                    customerProfile = customerProfile,
                    parentAccountIds = if (cardType == VirtualCardType.MARQETA) consumerIds else null
                ),
                merchantUrl = merchantUrl
            )
        }.flatMap { virtualCardCreationRequest ->
            val type = cardType.takeIf { cardType == VirtualCardType.MARQETA_MULTI_USE }
            // type is null for single-use cards, so only multi-use requests pass the type's
            // jsonVal.
            virtualCardApi.getVirtualCard(
                virtualCardCreationRequest,
                type?.jsonVal
            )
        }.subscribeOn(
            Schedulers.io()
        )
    }

    private fun getCustomerProfile() = customerRepository.broadcast.map {
        // An address is built only when city, country, line1, postCode and state are all
        // non-blank, while line2 may be empty; otherwise billingAddress and residential are both
        // null.
        val address = if (!it.data?.address?.city.isNullOrBlank() && !it.data?.address?.country.isNullOrBlank() && !it.data?.address?.line1.isNullOrBlank() && !it.data?.address?.postCode.isNullOrBlank() && !it.data?.address?.state.isNullOrBlank()) AddressDetails(
            city = it.data?.address?.city,
            country = it.data?.address?.country,
            line1 = it.data?.address?.line1,
            line2 = it.data?.address?.line2,
            postCode = it.data?.address?.postCode,
            state = it.data?.address?.state
        ) else null
        // Missing customer fields become empty strings, and a birth date that cannot be parsed
        // also becomes empty because toUtcFormat returns null.
        CustomerProfile(
            billingAddress = address,
            customerId = it.data?.id ?: "",
            dateOfBirth = it.data?.dateOfBirth?.toUtcFormat() ?: "",
            firstName = it.data?.firstName ?: "",
            gender = parseGender(it.data?.gender ?: Customer.Gender.OTHER).gender.toString(),
            email = it.data?.email ?: "",
            lastName = it.data?.lastName ?: "",
            mobileNumber = it.data?.mobileNumber ?: "",
            residential = address
        )
    }

    private fun getSelectedAccount(accountId: String): Observable<Account> {
        // Each emitted account list is flattened and filtered to the matching id; take(1) ends the
        // stream after the first match.
        return walletRepository.visibleAccounts.withoutErrors().flatMapIterable { accounts ->
            accounts.filter { it.id == accountId }
        }.take(1)
    }

    /**
     * Emits a new list of consumerId values each time visibleAccounts emits, one entry per visible
     * account.
     */
    private fun getConsumerIds() = walletRepository.visibleAccounts.withoutErrors().map {
        it.map { account ->
            account.consumerId
        }
    }

    override fun apiMethod(): Observable<ApiResult<Unit>> {
        return Observable.empty()
    }

    /**
     * Any value other than MALE or FEMALE maps to OTHER; a null gender was already replaced with
     * OTHER before this call.
     */
    private fun parseGender(gender: Customer.Gender) = when (gender) {
        Customer.Gender.MALE -> GenderChar.MALE
        Customer.Gender.FEMALE -> GenderChar.FEMALE
        else -> GenderChar.OTHER
    }

    /**
     * Both formats use the default time zone, so 2000-01-31 becomes 2000-01-31T00:00:00.000Z,
     * where the Z is literal text. Any parse failure returns null.
     */
    private fun String.toUtcFormat(): String? {
        return try {
            val inputFormat = "yyyy-MM-dd"
            val date = SimpleDateFormat(inputFormat).parse(this)
            val format = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
            SimpleDateFormat(format, Locale.getDefault()).format(date)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * CustomerProfile receives the character as a one-letter string through toString, for example
     * "M".
     */
    enum class GenderChar(val gender: Char) {
        MALE('M'),
        FEMALE('F'),
        OTHER('O')
    }
}
