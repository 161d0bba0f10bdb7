package co.syvelix.data.repository

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.AccountsV3Response
import co.syvelix.data.model.service.wallet.RepaymentScheduleManager
import co.syvelix.data.model.service.wallet.UnlockEligibilityManager
import co.syvelix.data.model.service.wallet.Wallet
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.base.BaseRepository
import co.syvelix.data.service.AccountsV3Api
import co.syvelix.data.service.MfaApi
import co.syvelix.data.service.WalletApi
import co.syvelix.util.updateAmplitudeProperties
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.rxkotlin.Observables

/**
 * A repository for keeping hold of the user wallet.
 *
 * Additionally, maps that latest wallet to the elements that are useful, or broadcast them in nice ways.
 */
class WalletRepository(
    onboardingStageSubject: BehaviorSubject<OnboardingStage>,
    private val walletApi: WalletApi,
    private val mfaApi: MfaApi,
    private val accountApi: AccountsV3Api
) : BaseRepository<Wallet>() {

    val visibleAccounts: Observable<ApiResult<List<Account>>> = broadcast.compose(
        visibleAccountsMapper
    )

    val visibleApplicationAndAccountProductTypes: Observable<ApiResult<List<ProductType>>> =
        broadcast.compose(visibleApplicationAndAccountProductTypesMapper)
    val visibleAccountProductTypes: Observable<ApiResult<List<ProductType>>> =
        broadcast.compose(visibleAccountProductTypesMapper)

    val accountsV3: Observable<ApiResult<AccountsV3Response>> = accountApi.getAccounts()

    override fun apiMethod(): Observable<ApiResult<Wallet>> = walletApi.getWalletOverview()

    /**
     * Get the visible accounts that match the product type
     */
    fun visibleAccountForProduct(target: ProductType) = visibleAccounts.withoutErrors()
        .flatMapIterable { allAccounts ->
            allAccounts.filter { it.productType == target }
        }

    var onboardingStageVisibility: Boolean = true

    /**
     * accounts.first() is only reached when the wallet is onboarding and the stage is
     * SETUP_SCHEDULE, because && and || short-circuit. In that case an empty account list throws
     * NoSuchElementException inside map.
     */
    val onboardingStage: Observable<Pair<Boolean, OnboardingStage>> =
        Observables.combineLatest(broadcast.withoutErrors(), onboardingStageSubject)
            .map { (wallet, currOnboardingStage) ->
                val onBoardingVisibility = wallet.isOnboarding &&
                        (currOnboardingStage != OnboardingStage.SETUP_SCHEDULE ||
                                wallet.accounts.first().isPaymentRequired)
                // Visibility is paired with the stage so that distinctUntilChanged passes an
                // update when either value changes, not only the visibility.
                onBoardingVisibility to currOnboardingStage
            }
            .distinctUntilChanged()

    // A map of productType to balance
    private val walletBalances = broadcast.withoutErrors().map { oldWallet ->
        oldWallet.accounts.mapNotNull { account ->
            account.productType to account.balance
        }.toMap()
    }.distinctUntilChanged()

    init {
        // Balances are keyed by product type, so if two accounts share a type the later one wins.
        // An update is sent only when the map differs from the previous one.
        compositeSubscribe(walletBalances) { amplitudeBalances ->
            amplitudeBalances.updateAmplitudeProperties()
        }

        // Errors are dropped here, so a failed fetch keeps the last stored list.
        // distinctUntilChanged skips rewriting preferences when the list is unchanged.
        compositeSubscribe(visibleAccountProductTypes.withoutErrors().distinctUntilChanged()) { productTypes ->
            // Replace the stored visible accounts in a single bulk edit
            // One bulk edit at a time: a second begin on another thread would replace this edit's editor.
            synchronized(UserPreferences) {
                UserPreferences.beginBulkEdit()
                try {
                    val latestVisibleAccounts = UserPreferences.latestVisibleAccounts
                    // Clearing first makes the stored set match the latest list, so product types that
                    // are no longer visible are removed.
                    latestVisibleAccounts.clear()
                    productTypes.forEach {
                        latestVisibleAccounts.add(it.name)
                    }
                } catch (e: Exception) {
                    // The edit is cancelled before the exception is rethrown, so a half-written list
                    // is never committed. Commit runs only when the loop completes.
                    UserPreferences.cancelBulkEdit()
                    throw e
                }
                UserPreferences.commitBulkEdit()
            }
        }
    }

    /**
     * Wipe the old state and get the new
     */
    override fun refresh() {
        // Clear the cached data of the managers before refreshing
        listOf(
            RepaymentScheduleManager,
            UnlockEligibilityManager
        ).forEach {
            // The manager caches are cleared before the base refresh so that they hold no data
            // from the previous wallet once the new one arrives.
            it.clearCache()
        }

        super.refresh()
    }

    companion object {
        /**
         * Given a return from [broadcast], reduce to a distinct list of product types of the
         * accounts and applications.
         * **Only returns accounts and applications that should currently be displayed**
         */
        private val visibleApplicationAndAccountProductTypesMapper =
            ObservableTransformer<ApiResult<Wallet>, ApiResult<List<ProductType>>> {
                it.map {
                    when (it) {
                        is ApiSuccess -> ApiSuccess(
                            try {
                                it.data.accounts.filter {
                                    it.shouldDisplay
                                }
                                    .map {
                                        it.productType
                                    }.plus(
                                        it.data.applications.filter {
                                            it.shouldDisplay
                                        }.map {
                                            // Applications contribute their product and accounts
                                            // their productType. distinct() merges overlaps, so
                                            // accounts [A] plus applications [A, B] give [A, B].
                                            it.product
                                        }
                                    ).distinct()
                            } catch (oopsie: Exception) {
                                // A failure while reading the wallet is emitted as an ApiError
                                // item instead of terminating the stream, so later wallets still
                                // map.
                                return@map ApiError(oopsie)
                            }
                        )
                        is ApiError -> ApiError<List<ProductType>>(it.throwable)
                    }
                }
            }

        /**
         * Given a return from [broadcast], reduce to a list of accounts.
         * **Only returns accounts that should currently be displayed**
         */
        private val visibleAccountsMapper =
            ObservableTransformer<ApiResult<Wallet>, ApiResult<List<Account>>> {
                it.map {
                    when (it) {
                        is ApiSuccess -> ApiSuccess(
                            try {
                                it.data.accounts.filter {
                                    it.shouldDisplay
                                }
                            } catch (oopsie: Exception) {
                                return@map ApiError(oopsie)
                            }
                        )
                        is ApiError -> ApiError<List<Account>>(it.throwable)
                    }
                }
            }

        /**
         * Given a return from [broadcast], reduce to a list of account product types.
         * **Only returns accounts that should currently be displayed**
         */
        private val visibleAccountProductTypesMapper =
            ObservableTransformer<ApiResult<Wallet>, ApiResult<List<ProductType>>> {
                it.map {
                    when (it) {
                        is ApiSuccess -> ApiSuccess(
                            try {
                                it.data.accounts.filter {
                                    it.shouldDisplay
                                }
                                    .map {
                                        it.productType
                                    }
                            } catch (oopsie: Exception) {
                                return@map ApiError(oopsie)
                            }
                        )
                        is ApiError -> ApiError<List<ProductType>>(it.throwable)
                    }
                }
            }
    }
}
