/*
 * Backs the Tap and Zip views. It loads the user's multi-use virtual cards and visible wallet
 * accounts, derives UI, notification and Google Pay wallet state from them, and runs push
 * provisioning into the Google Pay wallet. Fetched cards go into tapAndZipCardSubject, which feeds
 * the UI state subject, the per-token wallet status lookups and the activated-card preference, so
 * those streams update whenever cards are refetched. Refreshes come from refreshCardsSubject, the
 * repository refresh relay and Google Pay data-change events, and the VCN_OUTAGE feature flag
 * stops card loading. Provisioning runs tokenize, then pushProvision, and Google Pay's activity
 * results come back through onActivityResultHandler as push-provision signals.
 */
package co.syvelix.view.tapandzip

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.pojo.tapandzip.TapAndZipBeforeActivationContentModel
import co.syvelix.data.model.pojo.tapandzip.TapAndZipContentModel
import co.syvelix.data.model.pojo.tapandzip.TapAndZipTermsAndConditionsContentModel
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.CardStatus
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.VirtualCard
import co.syvelix.data.model.service.VirtualCardCreateResponse
import co.syvelix.data.model.service.VirtualCardTokenizeResponse
import co.syvelix.data.model.service.VirtualCardTokenizeResponseData
import co.syvelix.data.model.service.VirtualCardTokenizeUserAddress
import co.syvelix.data.model.service.getData
import co.syvelix.data.model.service.isSuccess
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.RepaymentScheduleManager
import co.syvelix.data.model.service.wallet.UnlockEligibility
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.VirtualCardRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.ZipLogger
import co.syvelix.util.debug
import co.syvelix.util.isSuccessAndNotNull
import co.syvelix.util.throttle
import co.syvelix.util.experiments.ABVariation
import co.syvelix.util.experiments.ExperimentType
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.util.experiments.FeatureType
import co.syvelix.view.base.DisposableContextViewModel
import co.syvelix.view.common.ViewState
import co.syvelix.view.deeplink.Route
import co.syvelix.view.deeplink.RouteMessage
import co.syvelix.view.deeplink.emptyRouteMessage
import co.syvelix.view.deeplink.toDeeplinkUrl
import co.syvelix.view.tapandzip.management.TapAndZipCardViewState
import co.syvelix.view.tapandzip.management.TapAndZipNotificationState
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest
import com.google.android.gms.tapandpay.issuer.UserAddress
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.NoWhenBranchMatchedException
import kotlin.Result
import kotlin.Unit
import org.koin.standalone.KoinComponent

internal class TapAndZipViewModel(
    private val cardRepository: VirtualCardRepository,
    private val walletRepository: WalletRepository,
    private val staticRepository: StaticRepository,
    private val experimentsManager: ExperimentsManager
) : DisposableContextViewModel(), KoinComponent, ZipLogger {

    /**
     * Written by setupCardDefaultStatusSubscription from each wallet token result, so it stays
     * null until the first token status has been resolved.
     */
    var latestTokenReferenceId: String? = null

    /**
     * Being a BehaviorRelay, it replays the last route to every new subscriber, which is why
     * clearTapAndZipDeeplink overwrites it with the empty message once a deeplink has been
     * handled.
     */
    val tapAndZipDeeplinkRelay = BehaviorRelay.create<RouteMessage>()

    fun clearTapAndZipDeeplink() {
        tapAndZipDeeplinkRelay.accept(emptyRouteMessage)
    }

    /**
     * Holds the latest multi-use card list pushed by fetchCards; the UI state, wallet token state
     * and activated-card streams all derive from it.
     */
    val tapAndZipCardSubject: BehaviorSubject<List<VirtualCard>> = BehaviorSubject.create()
    val refreshCardsSubject: PublishSubject<Unit> = PublishSubject.create()
    val refreshGooglePayWalletSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Built lazily from the application context on first use, so creating the view model does not
     * touch Google Pay until a wallet stream or provisioning call needs it.
     */
    internal val tapAndPayClient: TapAndPayClient by lazy { TapAndPay.getClient(ZipApp.context) }

    /**
     * The receiver is not used; it reads the current value of tapAndZipCardSubject and returns the
     * first ZIP_PAY card, or null when there is no list yet or no such card.
     */
    private fun BehaviorSubject<List<VirtualCard>>.zipPayCard() =
        tapAndZipCardSubject.value?.find { it.product == ProductType.ZIP_PAY }

    private fun BehaviorSubject<List<VirtualCard>>.zipPayCardObservable(): Observable<VirtualCard> =
        tapAndZipCardSubject.map { cards -> cards.first { it.product == ProductType.ZIP_PAY } }

    val tapAndZipUIStateSubject: BehaviorSubject<TapAndZipCardViewState> = BehaviorSubject.create()
    /**
     * Starts with an empty list so subscribers always get a value immediately.
     */
    val visibleFragmentsSubject: BehaviorSubject<List<String>> = BehaviorSubject.createDefault(emptyList())

    var isSettingFirstFragment = true
    /**
     * Each emission pairs a container view state with the error that caused it, if any; the outage
     * path sends EMPTY_STATE with null and getCardsAndAccounts sends ERROR_STATE with the first
     * failure.
     */
    val containerViewStateManagementSubject: BehaviorSubject<Pair<ViewState, Throwable?>> = BehaviorSubject.create()

    private val defaultZipPaySignupUrl: String = ZipApp.context.getString(R.string.tap_and_zip_apply_zp_default_link)
    /**
     * Records whether the last refresh saw the outage flag on; it is only written by the refresh
     * subscription in init.
     */
    val latestHasVCNOutage = AtomicBoolean(false)

    // Optimizely AB Test: Content
    var tapAndZipContentSubject: BehaviorSubject<TapAndZipContentModel> = BehaviorSubject.create()
    var tapAndZipBeforeActivationSubject: BehaviorRelay<TapAndZipBeforeActivationContentModel> =
        BehaviorRelay.create()
    var tapAndZipTermsAndConditionsSubject: BehaviorRelay<TapAndZipTermsAndConditionsContentModel> =
        BehaviorRelay.create()

    /**
     * Fed for the lifetime of the view model by the init subscription to
     * tapAndZipNotificationState, so late subscribers get the latest notification state replayed.
     */
    val tapAndZipNotificationStateRelay: BehaviorRelay<TapAndZipNotificationState> = BehaviorRelay.create()
    val tapAndZipInternalNotificationState: Observable<InternalTokenState> =
        walletTokenStateObservable.map(InternalTokenStateMapper)
    val isCardDefaultRelay = BehaviorRelay.create<Boolean>()
    val cardInWalletObservable: Observable<Boolean> = getCardInWalletObservable()
    var canSetWalletDefault = AtomicBoolean(false)
    val startSetPinFlowSubject: PublishSubject<Unit> = PublishSubject.create()
    val cardPincodeSuccessSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * While true, Google Pay data-change events no longer trigger refreshGooglePayWalletSubject.
     */
    val ignoreGooglePayDataObservable: AtomicBoolean = AtomicBoolean(false)
    /**
     * While true, tapAndZipNotificationState drops combined emissions before they reach
     * NotificationStateMapper.
     */
    val ignoreNotificationOnErrorState: AtomicBoolean = AtomicBoolean(false)

    init {
        // The UI state and card default subscriptions must be attached before any card list
        // arrives, since tapAndZipCardSubject is what drives them.
        subscribeUiState()

        setupCardDefaultStatusSubscription()
        subscribeContentExperimentSubjects()

        // Each subscription registers its own data-changed listener with the Google Pay client,
        // and the listener is removed when init's disposables are disposed.
        disposables += googlePayDataChangedObservable
            .throttle()
            .filter { !ignoreGooglePayDataObservable.get() }
            .subscribe {
                refreshGooglePayWalletSubject.onNext(Unit)
            }

        // Manual refreshes and repository refreshes share one throttled path, so a burst of either
        // leads to a single outage check or card fetch.
        disposables += Observable.merge(refreshCardsSubject, cardRepository.refreshRelay)
            .throttle()
            .subscribe {
                if (hasVCNOutage) {
                    containerViewStateManagementSubject.onNext(Pair(ViewState.EMPTY_STATE, null))
                    // Disposes any in-flight card and account load registered under
                    // getCardsIdentifier, so a request that started before the outage cannot later
                    // overwrite the EMPTY_STATE.
                    disposableMap[getCardsIdentifier]?.dispose()
                    latestHasVCNOutage.set(true)
                } else {
                    // Clears the outage marker only if it was set, then loads cards and accounts
                    // again.
                    latestHasVCNOutage.compareAndSet(true, false)
                    getCardsAndAccounts()
                }
            }

        disposables += tapAndZipNotificationState.subscribe(tapAndZipNotificationStateRelay)

        // If the preference is already true at construction, no subscription is made; otherwise
        // every emission of hasActivatedCardObservable is written to the preference.
        if (!UserPreferences.hasActivatedCard) {
            disposables += hasActivatedCardObservable.subscribe {
                UserPreferences.hasActivatedCard = it
            }
        }
    }

    private val getCardsIdentifier = "tap-and-zip-get-cards"

    val pushProvisionSignal: BehaviorSubject<Unit> = BehaviorSubject.create()
    val pushProvisionErrorSignal: PublishSubject<Unit> = PublishSubject.create()
    val pushProvisionSuccessSignal: PublishSubject<String> = PublishSubject.create()
    val pushProvisionLogSignal: PublishSubject<String> = PublishSubject.create()
    val pushProvisionCompleteSignal: PublishSubject<Unit> = PublishSubject.create()

    fun refreshRepaymentSchedule() {
        RepaymentScheduleManager.refreshCache()
    }

    /**
     * The outage flag is checked per emission, so account lists are withheld only while the flag
     * is on, not from the moment the stream was built.
     */
    val visibleAccounts: Observable<ApiResult<List<Account>>> get() =
        walletRepository.visibleAccounts.filter { !hasVCNOutage }

    val hasVCNOutage: Boolean
        get() {
            return experimentsManager.isFeatureEnabled(FeatureType.VCN_OUTAGE)
        }

    fun getVcnOutageErrorTitle(): String {
        // The flag's "title" variable wins, and the string resource is used only when the variable
        // is absent; getVcnOutageErrorMessage does the same with "message".
        var errorTitle = experimentsManager.getFeatureVariableString(FeatureType.VCN_OUTAGE, "title")
        if (errorTitle == null) {
            errorTitle = ZipApp.context.getString(R.string.VCN_outage_title)
        }
        return errorTitle
    }

    fun getVcnOutageErrorMessage(): String {
        var errorMsg = experimentsManager.getFeatureVariableString(FeatureType.VCN_OUTAGE, "message")
        if (errorMsg == null) {
            errorMsg = ZipApp.context.getString(R.string.VCN_outage_body)
        }
        return errorMsg
    }

    private fun getZipPaySignupUrlEnabled(): Boolean {
        return experimentsManager.isFeatureEnabled(FeatureType.ZIPPAY_APPLY_URL)
    }

    fun getZipPayApplyUrl(): String {
        if (getZipPaySignupUrlEnabled().not()) {
            return defaultZipPaySignupUrl
        }
        var url = experimentsManager.getFeatureVariableString(FeatureType.ZIPPAY_APPLY_URL, "url")
        if (url == null) {
            url = defaultZipPaySignupUrl
        }
        if (url == null || url.startsWith("http").not()) {
            url = defaultZipPaySignupUrl
        }
        return url
    }

    /**
     * switchMap drops the previous mapping whenever visibleAccounts emits a new result.
     */
    fun getZipPayAccountObservable(): Observable<ApiResult<Account>> =
        walletRepository.visibleAccounts
            .switchMap(ZipPayAccountMapper)

    /**
     * Reads the content only once; on success, activating the experiment chooses which of the two
     * content models is published, and on any error a default TapAndZipContentModel is published
     * instead.
     */
    fun setupOptimizelyABContent() {
        compositeSubscribe(
            staticRepository.tapAndZipContent.take(1),
            "tapAndZipSetupOptimizelyABContent"
        ) { result ->
            if (result.isSuccess()) {
                // Relies on a successful result carrying non-null data; a null here throws inside
                // the subscriber.
                val model = result.getData()!!
                val selectedVariation: ABVariation = experimentsManager
                    .activateExperiment(ExperimentType.TNZ_BEFORE_ACTIVATION_CONTENT)
                val selectedModel = when (selectedVariation) {
                    ABVariation.A -> model.a
                    ABVariation.B -> model.b
                }
                tapAndZipContentSubject.onNext(selectedModel)
            } else { // Default result in the event of an error
                tapAndZipContentSubject.onNext(TapAndZipContentModel())
            }
        }
    }

    /**
     * Both derived relays follow every content emission, so calling setupOptimizelyABContent after
     * init still updates the before-activation and terms content.
     */
    private fun subscribeContentExperimentSubjects() {
        disposables += tapAndZipContentSubject
            .map(BeforeActivationSelector)
            .subscribe(tapAndZipBeforeActivationSubject)

        disposables += tapAndZipContentSubject
            .map(TermsAndConditionsSelector)
            .subscribe(tapAndZipTermsAndConditionsSubject)
    }

    /**
     * As a getter, each access builds a new combined stream. combineLatest emits only after all
     * four sources have emitted once; the preference value itself is discarded, but each change of
     * it re-runs the combination with the latest card, account and eligibility values.
     */
    val tapAndZipNotificationState: Observable<TapAndZipNotificationState>
        get() {
            val cardNotificationStateObservable = notificationState()

            val visibleAccountsObservable = walletRepository.visibleAccounts
                .withoutErrors()

            val hasActivatedCardProperty = UserPreferences::hasActivatedCard
            val hasActivatedCardPreferenceObservable =
                UserPreferences.listener(hasActivatedCardProperty, false, hasActivatedCardProperty.name)

            return Observables.combineLatest(cardNotificationStateObservable,
                visibleAccountsObservable,
                unlockEligibilityObservable, hasActivatedCardPreferenceObservable) { cardNotification, accounts,
                unlockEligibility,
                _ ->
                Triple(cardNotification, accounts, unlockEligibility)
            }.filter { !ignoreNotificationOnErrorState.get() }
                .map(NotificationStateMapper)
        }

    /**
     * Account errors are dropped first, and switchMap cancels a pending eligibility lookup when
     * accounts emit again.
     */
    private val unlockEligibilityObservable: Observable<ApiResult<UnlockEligibility>>
        get() = walletRepository.visibleAccounts
            .withoutErrors()
            .switchMap(UnlockEligibilityMapper)

    /**
     * New card lists and Google Pay refresh signals both re-check token state. A refresh before
     * any card list reuses a single-element list holding VirtualCard.EMPTY. switchMap abandons
     * lookups for an older card when a newer one arrives.
     */
    private val walletTokenStateObservable: Observable<WalletTokenResult>
        get() = Observable.merge(
            tapAndZipCardSubject,
            refreshGooglePayWalletSubject.map { tapAndZipCardSubject.value ?: listOf(VirtualCard.EMPTY) }
        )
            .map(WalletZipPayCardSelector)
            .filter(VirtualCardNotEmptyPredicate)
            .switchMap { card ->
                val tokenReferenceIds = card.digitalWalletTokens
                    ?.mapNotNull { it.tokenReferenceId }
                    ?.takeIf { it.isNotEmpty() }
                if (tokenReferenceIds != null) {
                    Observable.zip(tokenReferenceIds.map { getTokenStatus(it) }, WalletTokenResultSelector)
                } else {
                    // No eligible token ids so is definitely not inside the wallet
                    Observable.just(WalletTokenResult(WalletCardTokenState.NOT_IN_WALLET))
                }
            }

    /**
     * True for every token state except NOT_IN_WALLET.
     */
    val cardInWalletInternalObservable: Observable<Boolean>
        get() = walletTokenStateObservable.map {
            it.state != WalletCardTokenState.NOT_IN_WALLET
        }

    private fun setupCardDefaultStatusSubscription() {
        // Because walletTokenStateObservable is a getter, this subscription runs its own token
        // status lookups, separate from those of the notification stream.
        disposables += walletTokenStateObservable
            .map {
                latestTokenReferenceId = it.tokenReferenceId
                // Setting the card as the wallet default is allowed only when the token is neither
                // SUSPENDED nor NEEDS_VERIFICATION; the relay receives whether the card is already
                // default.
                canSetWalletDefault.set(it.state != WalletCardTokenState.SUSPENDED && it.state != WalletCardTokenState.NEEDS_VERIFICATION)
                it.isDefault
            }
            .subscribe(isCardDefaultRelay)
    }

    /**
     * Each UI state yields one pair: (false, false) when NotReadyForActivationMapper gives false,
     * or (true, first value of cardInWalletObservable) when it gives true.
     */
    val cardEnableStateObservable: Observable<Pair<Boolean, Boolean>> get() =
        tapAndZipUIStateSubject
            .map {
                NotReadyForActivationMapper.apply(it)
            }
            .flatMap { tapAndZipInitialized ->
                when (tapAndZipInitialized) {
                    true -> Observables.zip(Observable.just(tapAndZipInitialized),
                        cardInWalletObservable.take(1))
                    false -> Observable.just(Pair(false, false))
                }
            }

    // Map the card to the UI state.
    private fun resolveTapAndZipState(card: VirtualCard): TapAndZipCardViewState = when {
        // A missing card is treated like a not-yet-activated one, and any status other than ACTIVE
        // or SUSPENDED also shows the activation state.
        card == VirtualCard.EMPTY || card.status == CardStatus.NOT_ACTIVATED -> TapAndZipCardViewState.READY_FOR_ACTIVATION
        card.status == CardStatus.ACTIVE -> TapAndZipCardViewState.CARD_ACTIVATED
        card.status == CardStatus.SUSPENDED -> TapAndZipCardViewState.CARD_LOCKED
        else -> TapAndZipCardViewState.READY_FOR_ACTIVATION
    }

    /**
     * Acts on the first card in the list, not specifically the ZIP_PAY card. With no list, a null
     * id or a blank id, the result completes without emitting; otherwise it emits only the first
     * block or unblock response.
     */
    fun toggleFreezeCard(setFrozen: Boolean): Observable<ApiResult<Unit>> {
        return Observable.just(tapAndZipCardSubject.value?.firstOrNull() ?: VirtualCard.EMPTY)
            .switchMap { card ->
                card.id?.takeIf { it.isNotBlank() }?.let {
                    when (setFrozen) {
                        true -> cardRepository.blockMultiUseCard(it)
                        false -> cardRepository.unblockMultiUseCard(it)
                    }
                } ?: Observable.empty()
            }.take(1)
    }

    /**
     * Fetches one user auth token. An API error becomes a failure Result, while a missing token or
     * a missing ZIP_PAY card external id throws NullPointerException, which reaches subscribers as
     * an error and not as a failure Result.
     */
    val getPinUrl: Observable<Result<String>>
        get() = cardRepository.getUserAuthToken()
            .take(1)
            .switchMap { consumerResponse ->
                val pinUrlResult = when {
                    // Assumes any unsuccessful response is an ApiError; another type would fail
                    // this cast.
                    consumerResponse.isSuccess().not() -> Result.failure((consumerResponse as ApiError).throwable)
                    else -> {
                        val oneTimeToken = consumerResponse.getData()?.token!!
                        val cardToken = tapAndZipCardSubject.zipPayCard()?.externalId!!
                        val pinUrl = formatPinUrl(oneTimeToken, cardToken)
                        Result.success(pinUrl)
                    }
                }
                Observable.just(pinUrlResult)
            }.take(1)

    /**
     * Produces
     * base?one_time_token=T&user_token=C&card_token=K&application_id=A&success_url=S&display_headers=false.
     * Only the success deeplink S is URL-encoded; the other values are inserted as they are.
     */
    private fun formatPinUrl(oneTimeToken: String, cardToken: String): String {
        val webPinUrl = ZipApp.context.getString(R.string.tap_and_zip_set_pin_base_url)
        val encodedSuccessUrl = URLEncoder.encode(Route.TAP_AND_ZIP_SET_PIN_SUCCESS.toDeeplinkUrl(), "utf-8")
        val customerId = UserPreferences.customerId
        val applicationId = ZipApp.context.getString(R.string.tap_and_zip_set_pin_application_id)
        return "$webPinUrl?one_time_token=$oneTimeToken" +
                "&user_token=$customerId" +
                "&card_token=$cardToken" +
                "&application_id=$applicationId" +
                "&success_url=$encodedSuccessUrl" +
                "&display_headers=false"
    }

    fun generateCard(account: Account): Observable<ApiResult<VirtualCardCreateResponse>> {
        return cardRepository.getOrGenerateMultiUseCard(account.id)
    }

    val hasActivatedCardObservable: Observable<Boolean>
        get() = tapAndZipCardSubject.map(HasActivatedCardMapper)

    /**
     * Bridges the Google Pay data-changed callback into a stream that emits Unit on every change.
     */
    private val googlePayDataChangedObservable: Observable<Unit>
        get() = Observable.create<Unit> { emitter ->
            val listener = TapAndPay.DataChangedListener { emitter.onNext(Unit) }
            tapAndPayClient.registerDataChangedListener(listener)
            emitter.setCancellable { tapAndPayClient.removeDataChangedListener(listener) }
        }

    /**
     * Successful cards need no handling here, because fetchCards has already pushed them into
     * tapAndZipCardSubject. Since visibleAccounts is not limited to one emission, a later failing
     * account result can still switch the container to ERROR_STATE.
     */
    private fun getCardsAndAccounts() {
        // Get Cards & Wallet
        val getCardsObservable = fetchCards()
            .take(1)
        compositeSubscribe(
            Observables.combineLatest(getCardsObservable, walletRepository.visibleAccounts),
            getCardsIdentifier
        ) { (cardsEnvelope, walletEnvelope) ->
            when {
                cardsEnvelope.isSuccessAndNotNull().not() ||
                    !walletEnvelope.isSuccess() -> {
                    // Reading data from an ApiSuccess may throw, so the read is wrapped and the
                    // exception is used as the error.
                    val sub: () -> Throwable? = {
                        when (walletEnvelope) {
                            is ApiError -> walletEnvelope.throwable
                            is ApiSuccess -> try {
                                walletEnvelope.data
                                null
                            } catch (e: Throwable) {
                                e
                            }
                            else -> throw NoWhenBranchMatchedException()
                        }
                    }
                    // The card failure takes priority over the wallet failure; if neither yields a
                    // throwable, the error state is sent with null.
                    val errorMsg = listOf(cardsEnvelope.exceptionOrNull(), sub()).firstOrNull { it != null }
                    containerViewStateManagementSubject.onNext(Pair(ViewState.ERROR_STATE, errorMsg))
                    return@compositeSubscribe
                }
            }
        }
    }

    private fun subscribeUiState() {
        // Only the card chosen by FirstVirtualCardSelector decides the screen state, so other
        // cards in the list have no effect on it.
        disposables += tapAndZipCardSubject
            .map(FirstVirtualCardSelector)
            .map { resolveTapAndZipState(it) }
            .subscribe { tapAndZipInitializationState ->
                tapAndZipUIStateSubject.onNext(tapAndZipInitializationState)
            }
    }

    private fun fetchCards(): Observable<Result<List<VirtualCard>>> {
        val getCardsObservable = cardRepository.getCards()
            .map { cardsEnvelope ->
                when {
                    // Assumes any unsuccessful response is an ApiError.
                    cardsEnvelope.isSuccess().not() -> Result.failure((cardsEnvelope as ApiError).throwable)
                    else -> cardsEnvelope
                            .getData()
                            ?.getMultiUseCards()
                            ?.let {
                                // Publishes the cards as a side effect of the mapping, so UI and
                                // wallet streams update even for callers that only read the
                                // Result. A response whose data or multi-use cards are null
                                // becomes an IllegalStateException failure.
                                tapAndZipCardSubject.onNext(it)
                                Result.success(it)
                            } ?: Result.failure(IllegalStateException("Unable to parse cards"))
                }
            }.take(1)

        return getCardsObservable
    }

    /**
     * Waits for the active wallet id, pairs it with the stable hardware id, and then requests
     * tokenization of the first card; switchMap restarts the chain if the wallet stream emits
     * again.
     */
    fun tokenize(): Observable<ApiResult<VirtualCardTokenizeResponse>> =
        activeWallet
            .switchMap {
                Observable.zip(
                    Observable.just(it),
                    stableHardwareId,
                    BiFunction<String, String, Pair<String, String>> { wallet, hardwareId -> Pair(wallet, hardwareId) }
                )
            }
            .switchMap { tuple -> tokenizationRequest(tuple.getWalletId(), tuple.getStableHardwareId()) }

    private val activeWallet: Observable<String>
        get() = Observable.create(ActiveWalletSubscribe(this))

    private val stableHardwareId: Observable<String>
        get() = Observable.create<String> { emitter ->
            tapAndPayClient.stableHardwareId
                .addOnCompleteListener(StableHardwareIdListener(emitter))
        }

    /**
     * Uses the first card in the current list; with no list, no card or a null id, it throws
     * TapAndZipNoCardException inside the switchMap, which reaches the tokenize subscriber as an
     * error.
     */
    private fun tokenizationRequest(walletId: String, hardwareId: String): Observable<ApiResult<VirtualCardTokenizeResponse>> {
        return tapAndZipCardSubject.value?.firstOrNull()?.id?.let {
            cardRepository.tokenizeCard(it, walletId, hardwareId)
        } ?: throw TapAndZipNoCardException()
    }

    /**
     * Does nothing if the activity has already been collected. The outcome comes back through
     * onActivityResultHandler with request code 10002, which routes it to handleCreateWallet.
     */
    fun createWallet(act: WeakReference<FragmentActivity>) {
        debug("tapAndZipGooglePayFlow: creating wallet")
        act.get()?.let { activity ->
            tapAndPayClient.createWallet(activity, 10002)
        }
    }

    /**
     * Missing values fall back: no opaque card gives an empty byte array, and a missing network or
     * token service provider code falls back to 4. The result comes back through
     * onActivityResultHandler with request code 10001.
     */
    fun pushProvision(tokenizeResponse: VirtualCardTokenizeResponseData, activity: Activity) {
        val cardToTokenize = tokenizeResponse.opaquePaymentCard ?: ""
        val network = tokenizeResponse.network?.code ?: 4
        val tspId = tokenizeResponse.tokenServiceProvider?.code ?: 4
        val bankName = tokenizeResponse.displayName
        val lastDigits = tokenizeResponse.lastDigits
        val userAddress = tokenizeResponse.userAddress.provisionUserAddress()
        PushTokenizeRequest.Builder()
            .setOpaquePaymentCard(cardToTokenize.toByteArray())
            .setNetwork(network)
            .setTokenServiceProvider(tspId)
            .setDisplayName(bankName)
            .setLastDigits(lastDigits)
            .setUserAddress(userAddress)
            .build()
            .also {
                tapAndPayClient.pushTokenize(activity, it, 10001)
            }
    }

    /**
     * A null address produces an empty UserAddress. Otherwise the fields map across, with state
     * going to the administrative area, city to the locality and zip to the postal code.
     */
    private fun VirtualCardTokenizeUserAddress?.provisionUserAddress(): UserAddress {
        val userAddress: UserAddress?
        return if (this == null) {
            userAddress = UserAddress.newBuilder()
                .build()
            userAddress
        } else {
            userAddress = UserAddress.newBuilder()
                .setName(this.name)
                .setAddress1(this.address1)
                .setAddress2(this.address2)
                .setCountryCode(this.country)
                .setAdministrativeArea(this.state)
                .setLocality(this.city)
                .setPostalCode(this.zip)
                .setPhoneNumber(this.phone)
                .build()
            userAddress
        }
    }

    // region Google Pay token state

    private fun getTokenStatus(tokenReferenceId: String): Observable<WalletTokenResult> =
        Observable.create(TokenStatusSubscribe(this, tokenReferenceId))

    /**
     * The result comes back through onActivityResultHandler with the given request code; the
     * default 10004 is the code routed to handleRequestDefaultId.
     */
    fun requestDefault(
        tokenReferenceId: String,
        act: FragmentActivity,
        requestCode: Int = 10004
    ) =
        tapAndPayClient.requestSelectToken(
            act,
            tokenReferenceId,
            // token service provider
            4,
            requestCode
        )

    // endregion

    // region Tap and Zip Activity Result

    fun onActivityResultHandler(requestCode: Int, resultCode: Int, data: Intent?) = when (requestCode) {
        // push provisioning
        10001 -> handlePushTokenizeResponse(resultCode, data)
        // wallet creation
        10002 -> handleCreateWallet(resultCode, data)
        // default card selection
        10004 -> handleRequestDefaultId(resultCode, data)
        else -> {
            // Unhandled code
        }
    }

    /**
     * Only RESULT_OK emits pushProvisionSignal, which lets the provisioning flow continue; a
     * cancelled or failed creation is ignored.
     */
    private fun handleCreateWallet(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> pushProvisionSignal.onNext(Unit)
        }
    }

    private fun handleRequestDefaultId(resultCode: Int, data: Intent?) {
        // The result code is not checked here.
        pushProvisionCompleteSignal.onNext(Unit)
    }

    /**
     * Cards are refreshed before the result is inspected, whatever the outcome, so the wallet
     * token state is re-read after every provisioning attempt.
     */
    private fun handlePushTokenizeResponse(resultCode: Int, data: Intent?) {
        refreshCardsSubject.onNext(Unit)
        when (resultCode) {
            Activity.RESULT_OK -> {
                pushProvisionLogSignal.onNext(PROVISION_SUCCESS)
                // The success signal is sent only when the result carries an issuer token id;
                // RESULT_OK without one logs success but emits nothing else.
                data?.getStringExtra("extra_issuer_token_id")?.let {
                    pushProvisionSuccessSignal.onNext(it)
                }
            }
            Activity.RESULT_CANCELED -> {
                pushProvisionLogSignal.onNext(PROVISION_CANCELLED)
            }
            else -> {
                pushProvisionLogSignal.onNext(PROVISION_FAIL)
                handlePushTokenizeError(resultCode)
            }
        }
    }

    /**
     * Result codes 15002 and 15003 produce no error signal; every other failing code emits
     * pushProvisionErrorSignal.
     */
    private fun handlePushTokenizeError(resultCode: Int) {
        when (resultCode) {
            15009 -> {
                pushProvisionErrorSignal.onNext(Unit)
            }
            15002, 15003 -> {
                // No error signal for these codes
            }
            15004, 15005 -> {
                pushProvisionErrorSignal.onNext(Unit)
            }
            else -> {
                pushProvisionErrorSignal.onNext(Unit)
            }
        }
    }

    private companion object {
        /**
         * These values are emitted on pushProvisionLogSignal by handlePushTokenizeResponse, one
         * for each outcome.
         */
        private const val PROVISION_SUCCESS = "provision_success"
        private const val PROVISION_FAIL = "provision_fail"
        private const val PROVISION_CANCELLED = "provision_cancelled"
    }

    // endregion
}
