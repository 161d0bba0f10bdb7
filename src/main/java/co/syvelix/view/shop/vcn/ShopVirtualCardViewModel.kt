/*
 * Holds the state for a shop screen that makes single-use virtual cards for the user's accounts.
 * Accounts and customer data come straight from repositories. generateVirtualCard asks the
 * repository for a card and stamps it with its account and a local expiry time. Generated cards
 * live in multipleCardsSubject, which is mirrored into singleCardSubject. The generate button's
 * animation and UI states only move forward when endAnimatorListener sees an animation end, and
 * onCleared resets everything through clearAll.
 */
package co.syvelix.view.shop.vcn

import android.animation.Animator

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.Customer
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.VirtualCard
import co.syvelix.data.model.service.VirtualCardCreateResponse
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.VirtualCardRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.EndAnimatorListener
import co.syvelix.util.ZipLogger
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.util.minuteToMilliseconds
import co.syvelix.view.base.DisposableContextViewModel

import io.reactivex.Observable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.Date

import org.koin.standalone.KoinComponent

class ShopVirtualCardViewModel(
    walletRepository: WalletRepository,
    customerRepository: CustomerRepository,
    private val staticRepository: StaticRepository,
    private val virtualCardRepository: VirtualCardRepository,
    private val experimentsManager: ExperimentsManager
) : DisposableContextViewModel(), KoinComponent, ZipLogger {

    val accountsObservable: Observable<ApiResult<List<Account>>> = walletRepository.visibleAccounts

    val customerInfoObservable: Observable<Customer> = customerRepository.broadcast.withoutErrors()

    val selectedAccountSubject: BehaviorSubject<Account> = BehaviorSubject.create()

    // Generate Card Button Animation
    val generateCardAnimStateSubject: BehaviorSubject<ShopCardViewUI.AnimViewState> =
        BehaviorSubject.createDefault(ShopCardViewUI.AnimViewState.ANIM_IDLE)

    val generateCardUIStateSubject: BehaviorSubject<ShopCardViewUI.GenerateCardViewState> =
        BehaviorSubject.createDefault(ShopCardViewUI.GenerateCardViewState.GENERATE_ENABLED)

    val multipleCardsSubject: BehaviorSubject<List<VirtualCard>> = BehaviorSubject.create()

    val singleCardSubject: BehaviorSubject<VirtualCard> = BehaviorSubject.create()

    val cardSuccessfullyGeneratedSubject = PublishSubject.create<Unit>()

    /**
     * Created lazily, so the view always gets the same listener. Only the SUCCESSFUL and FAILED
     * states react. Both return the animation to idle. Success also marks the card as generated
     * and fires the one-shot event, while failure re-enables the button. Any other state at
     * animation end is ignored.
     */
    val endAnimatorListener: EndAnimatorListener by lazy {
        object : EndAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                when (generateCardAnimStateSubject.value) {
                    ShopCardViewUI.AnimViewState.ANIM_SUCCESSFUL -> {
                        generateCardAnimStateSubject.onNext(ShopCardViewUI.AnimViewState.ANIM_IDLE)
                        generateCardUIStateSubject.onNext(
                            ShopCardViewUI.GenerateCardViewState.CARD_GENERATE_SUCCESSFUL
                        )
                        cardSuccessfullyGeneratedSubject.onNext(Unit)
                    }
                    ShopCardViewUI.AnimViewState.ANIM_FAILED -> {
                        generateCardAnimStateSubject.onNext(ShopCardViewUI.AnimViewState.ANIM_IDLE)
                        generateCardUIStateSubject.onNext(ShopCardViewUI.GenerateCardViewState.GENERATE_ENABLED)
                    }
                    else -> { }
                }
            }
        }
    }

    var didJustGenerateCard: Boolean = false
    /**
     * Minutes a generated card stays valid locally. It starts at 5 and is replaced once the static
     * repository answers.
     */
    var cardExpireLimit: Int = 5
    init {
        // Keeps singleCardSubject in step with the list: an empty list becomes VirtualCard.EMPTY,
        // otherwise the first card is sent.
        disposables += multipleCardsSubject.map { if (it.isEmpty()) VirtualCard.EMPTY else it.first() }.subscribe { singleCardSubject.onNext(it) }
        // A value such as "10" gives 10 minutes. A value that does not parse as an Int, or an
        // error result, falls back to 5.
        disposables += staticRepository.generatedCardsPersistTimer.subscribe {
            when (it) {
                is ApiSuccess -> cardExpireLimit = try { it.data.toInt() } catch (t: Throwable) { 5 }
                is ApiError -> cardExpireLimit = 5
            }
        }
    }

    fun requireSelectedAccount(): Account {
        // Throws if nothing has been pushed into selectedAccountSubject yet, so callers must
        // select an account first.
        return selectedAccountSubject.value!!
    }

    @Suppress("DEPRECATION")
    fun generateVirtualCard(account: Account, merchantUrl: String): Observable<ApiResult<VirtualCardCreateResponse>> {
        // A blank merchant URL is sent to the repository as null.
        val task = virtualCardRepository.getOrGenerateSingleUseCard(account.id, merchantUrl.takeIf { !it.isNullOrBlank() })
        return task.doOnNext {
            if (it is ApiSuccess) {
                it.data.card.apply {
                    this.account = account
                    // Expiry is measured from the device clock when the result arrives. It does
                    // not come from the server.
                    this.expiresAt = Date().time + cardExpireLimit.minuteToMilliseconds
                }
            }
        }
    }

    fun savePreferredAccount(productType: ProductType) {
        UserPreferences.preferredAccount = productType.name
    }

    /**
     * Emits only when at least one card was actually removed, so observers get no repeated
     * identical lists. A missing or empty list does nothing.
     */
    fun clearExpiredCards() =
        multipleCardsSubject.value
            ?.takeIf { it.isNotEmpty() }
            ?.filter { !it.isExpired }
            ?.let {
                if (it.size != multipleCardsSubject.value?.size) {
                    multipleCardsSubject.onNext(it)
                }
            }

    fun clearCardByAccount(account: Account) =
        multipleCardsSubject.value?.filter { it.account?.id != account.id }?.let {
            if (it.size != multipleCardsSubject.value?.size) {
                multipleCardsSubject.onNext(it)
            }
        }

    /**
     * Moves to the front every account that shares the product type of one chosen usable account
     * (active, with balance, not on hold). With one usable account, that account is chosen. With
     * several, the chosen one is the usable account whose type matches the saved preference.
     * sortedByDescending is stable, so the other accounts keep their order. For example, [A
     * checking, B savings] where only B is usable gives [B, A].
     */
    fun List<Account>.sortByPreferredAccount(): List<Account> {
        val preferredAccount = UserPreferences.preferredAccount?.let { ProductType.valueOf(it) }
        val activeAvailableAccounts = this.filter { it.isActive && it.hasAvailableBalance && !it.isOnHold }
        val accountToExclude =
            when (activeAvailableAccounts.size) {
                0 -> null
                1 -> activeAvailableAccounts[0]
                else -> activeAvailableAccounts.firstOrNull { it.productType == preferredAccount }
            }
        return this
            .sortedByDescending { if (it.productType == accountToExclude?.productType) 1 else -1 }
    }

    fun clearAll() {
        // This also stops the two init subscriptions, so the single-card mirror and the
        // expiry-limit updates end here.
        disposables.clear()
        multipleCardsSubject.onNext(emptyList())
        generateCardAnimStateSubject.onNext(ShopCardViewUI.AnimViewState.ANIM_IDLE)
        generateCardUIStateSubject.onNext(ShopCardViewUI.GenerateCardViewState.GENERATE_ENABLED)
    }

    /**
     * Returns one entry per account: the generated card if one exists and its recorded on-hold
     * flag still matches the account, otherwise a placeholder from VirtualCard.fromAccount. When
     * the flags differ, the stale card is also dropped from multipleCardsSubject.
     */
    fun handleMultiCardMode(generatedCards: List<VirtualCard>, accounts: List<Account>, originalCardPositions: Map<String, Int>? = null): List<VirtualCard> {
        // Given positions win. Otherwise the order is the preferred-account order built above.
        // Cards whose account id is not in the map get a null key, which sortedBy places first.
        val accountSortMap = originalCardPositions
            ?: accounts
                .sortByPreferredAccount()
                .mapIndexed { index, account -> account.id to index }
                .toMap()

        return accounts
            .mapTo(arrayListOf()) { account ->
                val generatedCard = generatedCards.find { it.account?.id == account.id }
                val generatedCardAccount = generatedCard?.account
                if (generatedCard != null) {
                    if (generatedCardAccount == null || generatedCardAccount.isOnHold != account.isOnHold) {
                        clearCardByAccount(account)
                        VirtualCard.fromAccount(account)
                    } else {
                        // Rebinds the card to the current account object so later reads see fresh
                        // account data.
                        generatedCard.apply { generatedCard.account = account }
                    }
                } else {
                    VirtualCard.fromAccount(account)
                }
            }
            .sortedBy { accountSortMap[it.account?.id] }
    }

    override fun onCleared() {
        super.onCleared()
        clearAll()
    }
}

const val CARD_DEFAULT_EXPIRE_MIN = 5

/**
 * True only once a card has been emitted and it is not the EMPTY placeholder that the init mirror
 * sends for an empty list.
 */
fun BehaviorSubject<VirtualCard>.hasValueAndNotEmpty() =
    hasValue() && value != VirtualCard.EMPTY
