/*
 * Turns the wallet repository's broadcast into one stream of UI states for a single product and
 * feeds it into a behavior relay. For each broadcast it picks a displayable account or application
 * for the product and maps it either to a plain state or to an inner stream built from the
 * account's credit limit increase status, repayment schedule and unlock eligibility. Broadcast
 * errors become Hidden. switchLatest follows only the newest inner stream, so an older account's
 * stream stops feeding states once a newer broadcast arrives.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.errors
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.Application
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.StaticRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.ZipLogger
import co.syvelix.util.logNonFatalException
import co.syvelix.view.base.DisposableContextViewModel
import co.syvelix.view.common.Approved
import co.syvelix.view.common.Hidden
import co.syvelix.view.common.HasBalance
import co.syvelix.view.common.InProgress
import co.syvelix.view.common.Locked
import co.syvelix.view.common.NoBalance
import co.syvelix.view.common.Overdue
import co.syvelix.view.common.ProductUiState
import co.syvelix.view.common.Referred

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.switchLatest

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class AccountViewModel(val product: ProductType) :
    DisposableContextViewModel(), KoinComponent, ZipLogger {

    private val walletRepository by inject<WalletRepository>()
    private val staticRepository by inject<StaticRepository>()

    /**
     * Outer items arrive once per broadcast, and each item is itself a stream of states, which
     * switchLatest flattens.
     */
    private val productUiStateObservable: Observable<Observable<ProductUiState>>
    /**
     * A behavior relay keeps the latest state, so late subscribers get it at once.
     */
    val productUiStateRelay: BehaviorRelay<ProductUiState> = BehaviorRelay.create<ProductUiState>()

    init {
        productUiStateObservable = walletRepository.broadcast
                .withoutErrors()
                .map {
                    // Accounts win over applications. The first account for the product is tried,
                    // and only if it is absent or not displayable is the first matching
                    // application tried.
                    val account = (it.accounts.firstOrNull { it.productType == product }?.takeIf { it.shouldDisplay }
                            ?: it.applications.firstOrNull { it.product == product }?.takeIf { it.shouldDisplay })
                    // Unit marks "nothing to show", since a null can't be emitted. It falls
                    // through to Hidden below.
                    account ?: Unit
                }
                .map {
                    when (it) {
                        is Account -> {
                            when {
                                // Arrears take priority over every other account state and need no
                                // async data.
                                it.arrears != null -> Overdue(it.balance, it.arrears!!)
                                else -> asyncAccountObservable(it)
                            }
                        }

                        is Application -> {
                            // Any other application status hides the product.
                            when (it.status) {
                                Application.Status.IN_PROGRESS -> InProgress
                                Application.Status.APPROVED -> Approved
                                Application.Status.REFERRED -> Referred
                                else -> Hidden
                            }
                        }

                        else -> Hidden
                    }
                }
                .mergeWith(walletRepository.broadcast.errors.map { Hidden })
                // plain states are wrapped so every item is an observable of states
                .map { if (it is ProductUiState) Observable.just(it) else it }
                .cast(Observable::class.java) as Observable<Observable<ProductUiState>>

        compositeSubscribe(productUiStateObservable.switchLatest(), productUiStateRelay)
    }

    fun getAccount(): Account? {
        return try {
            // blockingFirst blocks the calling thread until the first emission. Any exception,
            // including an empty stream, gives null.
            walletRepository.visibleAccountForProduct(product).blockingFirst()
        } catch (e: Exception) {
            null
        }
    }

    private fun asyncAccountObservable(account: Account): Observable<ProductUiState> {
        // Locked accounts get a fixed DISABLED status. Otherwise a dismissal preference and the
        // static feature flag are combined, and maxOf keeps the status declared later in the enum.
        val cliObservable = account.displayCreditLimitIncreaseStatus
                // hide CLI cta when the account is locked
                .takeUnless { account.isLocked }
                ?.let { displayCreditLimitIncreaseStatus ->
                    Observable.combineLatest(
                            UserPreferences.getCliDismissedProductsObservable().map {
                                // A product listed as dismissed shows DECLINED_SEEN in place of
                                // the account's own status.
                                when (account.productType) {
                                    in it -> Account.CreditLimitIncreaseStatus.DECLINED_SEEN
                                    else -> displayCreditLimitIncreaseStatus
                                }
                            },
                            staticRepository.preferences.withoutErrors().map { it.creditLimitIncreaseEnabled }
                                    .filter { it.not() }.map { Account.CreditLimitIncreaseStatus.DISABLED }
                                    .startWith(displayCreditLimitIncreaseStatus),
                            BiFunction { status1: Account.CreditLimitIncreaseStatus, status2: Account.CreditLimitIncreaseStatus -> maxOf(status1, status2) }
                    )
                } ?: Observable.just(Account.CreditLimitIncreaseStatus.DISABLED)

        // Locked and payment-required accounts both show the repayment schedule, so both take this
        // branch.
        return if (account.isPaymentRequired || account.isLocked) {
            // The pending error is emitted first so combineLatest can produce a state before the
            // real schedule arrives.
            val repaymentScheduleObservable = account.repaymentSchedule
                .startWith(ApiError(RepaymentSchedulePendingResultException))
            var unlockEligibilityObservable = account.unlockEligibility
            // Only unlocked accounts get a pending placeholder. A locked account emits no state
            // until its real unlock eligibility result is known.
            if (!account.isLocked) {
                unlockEligibilityObservable = unlockEligibilityObservable
                    .startWith(ApiError(UnlockEligibilityPendingResultException))
            }

            Observables
                .combineLatest(
                    cliObservable,
                    repaymentScheduleObservable,
                    unlockEligibilityObservable
                ) { status, repaymentScheduleResult, unlockEligibilityResult ->
                    if (account.dueDate == null) {
                        // this should never happen. raise an error to find out if it does
                        logNonFatalException(IllegalStateException("account ${account.id} has balance but due date was null in response"))
                    }

                    // The Locked state ignores the credit limit increase status, though
                    // combineLatest still waits for it.
                    if (account.isLocked) {
                        Locked(account.balance, repaymentScheduleResult, unlockEligibilityResult, account, account.dueDate)
                    } else {
                        HasBalance(account.balance, status, repaymentScheduleResult, account.dueDate)
                    }
                }
        } else {
            // Without a balance, only the credit limit increase status drives the state.
            cliObservable.map { status -> NoBalance(account.balance, status) }
        }
    }
}
