package co.syvelix.view.common

import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.Balance

/**
 * Account state holding a balance and its credit limit increase status
 * */
sealed class GoodState(
    override val balance: Balance,
    open val cliStatus: Account.CreditLimitIncreaseStatus,
) : AccountUiState(balance)
