/*
 * Loads the visible wallet accounts and turns each into an AccountViewState, which it publishes on
 * the subject for that account's product type, ZIP_PAY or ZIP_MONEY. Which accounts are enabled
 * and which one is picked automatically both depend on actionType, so actionType must be set
 * before the observable from fetchVisibleAccounts emits. Automatic picks and manual picks both go
 * through accountSelected. It records the account, saves its product type name as the preferred
 * account and enables the continue button.
 */
package co.syvelix.view.common.widgets.accountselector

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.cancelOnError
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.UnsupportedAccountTypeException
import co.syvelix.util.ZipLogger
import co.syvelix.view.base.DisposableContextViewModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.KoinComponent

class AccountSelectorViewModel(
    private val walletRepository: WalletRepository,
    val userPreferences: UserPreferences
) : DisposableContextViewModel(), KoinComponent, ZipLogger {
    /**
     * Behavior subjects replay their latest value, so a view that subscribes after a fetch still
     * receives the current state.
     */
    val zipPayViewState: BehaviorSubject<AccountViewState> = BehaviorSubject.create()
    val zipMoneyViewState: BehaviorSubject<AccountViewState> = BehaviorSubject.create()
    val continueBtnEnabledViewState: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * These are assigned only when an account of that product type arrives; accountSelected reads
     * them, so selecting a type that never arrived throws.
     */
    lateinit var zipPayAccount: Account
    lateinit var zipMoneyAccount: Account
    lateinit var callback: Callback
    lateinit var actionType: ActionType
    lateinit var selectedAccount: Account

    /**
     * Nothing runs until the result is subscribed; each emitted list first disables the continue
     * button and then rebuilds the state of every account.
     */
    fun fetchVisibleAccounts(): Observable<Unit> =
        walletRepository.visibleAccounts
            .cancelOnError()
            .map { accountList ->
                continueBtnEnabledViewState.onNext(false)
                accountList.forEach { account ->
                    val isUIEnabled: Boolean
                    val isAccountLocked: Boolean
                    val isAccountOverdue: Boolean
                    val isAccountActive: Boolean
                    var availableAmount: Double? = null
                    // Arrears are checked before the lock, so an account that is both overdue and
                    // locked is shown as overdue.
                    when {
                        account.arrears != null -> {
                            // An overdue account stays usable only for MANAGE or REDEEM; for
                            // TRANSACTIONAL or SCHEDULED it is disabled.
                            isUIEnabled = actionType == ActionType.MANAGE || actionType == ActionType.REDEEM
                            isAccountOverdue = true
                            isAccountLocked = false
                            isAccountActive = false
                        }
                        account.isLocked -> {
                            isUIEnabled = actionType == ActionType.MANAGE || actionType == ActionType.SCHEDULED
                            isAccountLocked = true
                            isAccountOverdue = false
                            isAccountActive = false
                        }
                        else -> {
                            isUIEnabled = account.hasAvailableBalance || actionType == ActionType.MANAGE || actionType == ActionType.REDEEM
                            // Only active accounts carry an amount; overdue and locked accounts
                            // leave it null.
                            availableAmount = account.balance.available
                            isAccountLocked = false
                            isAccountOverdue = false
                            isAccountActive = true
                        }
                    }

                    val isSelectedByDefault = account.productType == getAutoSelectionAccountType(accountList)
                    val state = AccountViewState(
                        isUIEnabled = isUIEnabled,
                        isAccountLocked = isAccountLocked,
                        isAccountOverdue = isAccountOverdue,
                        isAccountActive = isAccountActive,
                        isSelectedByDefault = isSelectedByDefault,
                        availableAmount = availableAmount
                    )

                    // Accounts of other product types get no state and are not stored.
                    when (account.productType) {
                        ProductType.ZIP_PAY -> {
                            zipPayAccount = account
                            zipPayViewState.onNext(state)
                        }
                        ProductType.ZIP_MONEY -> {
                            zipMoneyAccount = account
                            zipMoneyViewState.onNext(state)
                        }
                        else -> {
                        }
                    }
                    // This runs after the account is stored above, because accountSelected reads
                    // the stored property for that type.
                    if (state.isSelectedByDefault) {
                        accountSelected(account.productType)
                    }
                }
            }

    private fun getAutoSelectionAccountType(accountList: List<Account>): ProductType? {
        // A stored name that matches no ProductType constant makes valueOf throw
        // IllegalArgumentException.
        val preferredAccountType = UserPreferences.preferredAccount?.let { ProductType.valueOf(it) }
        return when (actionType) {
            // Example: under TRANSACTIONAL, an active ZIP_PAY account with a balance and a
            // ZIP_MONEY account on hold leave one candidate, so ZIP_PAY is picked whatever the
            // preference.
            ActionType.TRANSACTIONAL -> accountList.filter { it.isActive && it.hasAvailableBalance && !it.isOnHold }.autoSelectFromAvailableAccounts(preferredAccountType)
            ActionType.SCHEDULED -> accountList.filter { it.isActive && it.arrears == null }.autoSelectFromAvailableAccounts(preferredAccountType)
            ActionType.MANAGE -> accountList.filter { it.shouldDisplay }.autoSelectFromAvailableAccounts(preferredAccountType)
            ActionType.REDEEM -> accountList.filter { it.shouldDisplay && !it.isLocked }.autoSelectFromAvailableAccounts(preferredAccountType)
        }
    }

    // A single candidate is always chosen; among several only the preferred product type is.
    private fun List<Account>.autoSelectFromAvailableAccounts(preferredAccountType: ProductType?) =
        when (size) {
            // With two candidates and no stored preference, the result is null, nothing is
            // preselected and the continue button stays disabled.
            0 -> null
            1 -> first()
            else -> firstOrNull { it.productType == preferredAccountType }
        }?.productType

    /**
     * Only ZIP_PAY and ZIP_MONEY are accepted; the chosen type's name is written to
     * userPreferences.preferredAccount.
     */
    fun accountSelected(type: ProductType) {
        selectedAccount = when (type) {
            ProductType.ZIP_PAY -> zipPayAccount
            ProductType.ZIP_MONEY -> zipMoneyAccount
            else -> throw UnsupportedAccountTypeException()
        }
        userPreferences.preferredAccount = type.name
        continueBtnEnabledViewState.onNext(true)
    }

    /**
     * Sets which accounts are enabled and which ones are candidates for automatic selection.
     */
    enum class ActionType {
        TRANSACTIONAL,
        MANAGE,
        SCHEDULED,
        REDEEM
    }
}
