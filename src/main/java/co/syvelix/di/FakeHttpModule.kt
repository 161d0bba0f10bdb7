/*
 * Serves canned customer, wallet and repayment-schedule data from bundled JSON assets in place of
 * network calls, with this one object implementing all three API interfaces. The wallet lives in a
 * behavior relay and is split into one account relay and one application relay per supported
 * product type, plus a relay holding the set of product types in the wallet. The extension
 * properties below edit single account relays. A combineLatest pipeline then rebuilds the wallet
 * from those relays, saves it to a local file and pushes it back into the wallet relay. Each
 * endpoint emits its values after a two-second delay, wrapped in ApiSuccess.
 */
package co.syvelix.di

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.Customer
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.Application
import co.syvelix.data.model.service.wallet.Arrears
import co.syvelix.data.model.service.wallet.Balance
import co.syvelix.data.model.service.wallet.RepaymentSchedule
import co.syvelix.data.model.service.wallet.Wallet
import co.syvelix.data.service.AccountsApi
import co.syvelix.data.service.CustomerApi
import co.syvelix.data.service.WalletApi
import co.syvelix.util.ZipLogger
import co.syvelix.util.defaultZipTimeZone
import co.syvelix.util.logNonFatalException
import co.syvelix.util.serializeTo

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

class FakeHttpModule : HttpModule(), WalletApi, CustomerApi, AccountsApi, ZipLogger {
    /**
     * Each API accessor returns this instance, so calls through walletApi, customerApi or
     * accountsApi reach the overrides below.
     */
    override val walletApi = this
    override val customerApi = this
    override val accountsApi = this

    /**
     * Each account that requires payment gets a new random due date 1 to 28 days ahead, so the
     * asset wallet's dates move with each construction.
     */
    private val fakeWalletBase: Wallet = app.assets
        .open("wallet_overview_fake.json")
        .reader()
        .use(InputStreamReader::readText)
        .let { GenericJsonParser.fromJson<Wallet>(it, Wallet::class.java) }
        .let { wallet ->
            wallet.copy(_accounts = wallet.accounts.map { account ->
                if (account.isPaymentRequired) account.copy(dueDate = randomZipApiDate())
                else account
            })
        }

    private val fakeCustomer = app.assets
        .open("customer_fake.json")
        .reader()
        .use(InputStreamReader::readText)
        .let { GenericJsonParser.fromJson<Customer>(it, Customer::class.java) }

    private val fakeWalletRelay = BehaviorRelay.createDefault(fakeWalletBase)
    val fakeAccountTypeRelay = BehaviorRelay.create<Set<ProductType>>()
    /**
     * The relays start empty and emit nothing until the init block pushes an account or
     * application of the matching type.
     */
    val fakeAccountRelays = ProductType.supportedValues()
        .associate { it to BehaviorRelay.create<Account>() }
    val fakeApplicationRelays = ProductType.supportedValues()
        .associate { it to BehaviorRelay.create<Application>() }

    private inline fun <reified T : Any> createFakeFromAsset(fileName: String): T {
        return app.assets
            .open(fileName)
            .reader()
            .use(InputStreamReader::readText)
            .let { GenericJsonParser.fromJson<T>(it, T::class.java) }
    }

    /**
     * Any failure, including a missing file, returns null, so a first run falls back to the asset
     * wallet.
     */
    private inline fun <reified T : Any> createFakeFromFile(fileName: String): T? {
        return try {
            app.openFileInput(fileName)
                .reader()
                .use(InputStreamReader::readText)
                .let { GenericJsonParser.fromJson<T>(it, T::class.java) }
        } catch (ex: Exception) {
            null
        }
    }

    init {
        // The wallet relay replays its current value, so this subscriber splits the asset wallet
        // right away, and again for a restored wallet.
        val updater = fakeWalletRelay.subscribe { wallet ->
            fakeAccountTypeRelay.accept(wallet.accounts.map { it.productType }.toSet())
            fakeAccountRelays.forEach { (productType, relay) ->
                wallet.accounts.find { it.productType == productType }?.let(relay::accept)
            }
            fakeApplicationRelays.forEach { (productType, relay) ->
                wallet.applications.find { it.product == productType }?.let(relay::accept)
            }
        }

        // Restore a wallet saved locally, if there is one
        createFakeFromFile<Wallet>("local_fake_wallet.json")?.let(fakeWalletRelay::accept)

        // Disposed before the pipeline below subscribes, so wallets it produces are not split back
        // into the per-type relays.
        updater.dispose()

        // combineLatest emits only after every listed relay has a value, so a supported product
        // type with no account or no application leaves its relay empty and holds back all
        // emissions. The lambda reads the type set from the last array slot, so that relay must
        // stay last in the list. Accounts whose type is missing from the set are dropped, and the
        // other wallet fields come from the asset wallet.
        Observable
            .combineLatest(
                fakeAccountRelays.values + fakeApplicationRelays.values + fakeAccountTypeRelay,
                Function<Array<Any>, Wallet> { values ->
                    // The last value is the set of product types the wallet holds
                    fakeWalletBase.copy(
                        _accounts = values.filterIsInstance<Account>()
                            .filter { (values.last() as Set<ProductType>).contains(it.productType) },
                        _applications = values.filterIsInstance<Application>()
                    )
                }
            )
            .distinctUntilChanged()
            .doOnNext {
                // A failed save is only logged, so the rebuilt wallet still reaches the relay.
                try {
                    it.serializeTo("local_fake_wallet.json")
                } catch (ex: Exception) {
                    logNonFatalException(ex)
                }
            }
            .subscribe(fakeWalletRelay)
    }

    private fun <T> toFakeApiEndpoint(source: Observable<T>): Observable<ApiResult<T>> {
        return source
            .delay(2000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .map<ApiResult<T>> { ApiSuccess(it) }
    }

    override fun getCustomer() = toFakeApiEndpoint(Observable.just(fakeCustomer))

    /**
     * Backed by the relay, so subscribers get the current wallet and every later change.
     */
    override fun getWalletOverview(): Observable<ApiResult<Wallet>> = toFakeApiEndpoint(fakeWalletRelay)

    override fun getRepaymentSchedule(accountId: String): Observable<ApiResult<RepaymentSchedule>> {
        // defer builds the schedule per subscription, so each subscriber sees a new random due
        // date.
        return toFakeApiEndpoint(Observable.defer {
            Observable.just(
                RepaymentSchedule(RepaymentSchedule.Frequency.MONTHLY, 40.0, randomZipApiDate(), null)
            )
        })
    }
}

/**
 * Extensions for toggling mocked account state on a relay.
 */

var BehaviorRelay<Account>.isLocked
    get() = this.value!!.isLocked
    set(isLocked) {
        // These getters and setters use value!!, so they throw if the relay has no account yet.
        val account = this.value!!.copy(
            isLocked = isLocked
        )
        this.accept(account)
    }

var BehaviorRelay<Account>.hasBalance
    get() = this.value!!.isPaymentRequired
    set(hasBalance) {
        // true gives a random balance from 920.00 to 999.99 (92000..99999 / 100) and a past due
        // date. false sets 1000.0 and clears the due date.
        val account = this.value!!.copy(
            balance = Balance(if (hasBalance) (92000 until 100000).random() / 100.0 else 1000.0, 0.0, 1000.0),
            dueDate = if (hasBalance) randomZipApiDate(false) else null
        )
        this.accept(account)
    }

var BehaviorRelay<Account>.hasArrears
    get() = this.value!!.arrears != null
    set(hasArrears) {
        // The same past date is used for the arrears and the due date. Turning arrears off keeps
        // the current due date.
        val date = randomZipApiDate(false)
        val account = this.value!!.copy(
            arrears = if (hasArrears) Arrears(date = date, balance = 100.0) else null,
            dueDate = if (hasArrears) date else this.value!!.dueDate
        )
        this.accept(account)
    }

var BehaviorRelay<Account>.cliStatus
    get() = this.value!!.displayCreditLimitIncreaseStatus ?: Account.CreditLimitIncreaseStatus.DISABLED
    set(cliStatus) {
        // DISABLED is stored as a null status with the availability flag off. The getter maps a
        // null displayed status back to DISABLED.
        val account = this.value!!.copy(
            isCreditLimitIncreaseAvailable = cliStatus != Account.CreditLimitIncreaseStatus.DISABLED,
            creditLimitIncreaseStatus = if (cliStatus == Account.CreditLimitIncreaseStatus.DISABLED) null else cliStatus
        )
        this.accept(account)
    }

// mock dates to be in the future or past in 1 day increments from now until 28 days.
private fun randomZipApiDate(isFuture: Boolean = true): ZonedDateTime {
    // Dates start at midnight in defaultZipTimeZone. For example, a roll of 5 gives midnight five
    // days ahead, or five days back when isFuture is false.
    val today = ZonedDateTime.now(defaultZipTimeZone).truncatedTo(ChronoUnit.DAYS)
    val randomNumberOfDays = (1..28).random()

    return if (isFuture) {
        today.plusDays(randomNumberOfDays.toLong())
    } else {
        today.plusDays(-randomNumberOfDays.toLong())
    }
}
