/*
 * Data state holding a balance and a credit limit increase status, both passed unchanged to
 * GoodState.
 */
package co.syvelix.view.common

import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.Balance

data class NoBalance(
    override val balance: Balance,
    override val cliStatus: Account.CreditLimitIncreaseStatus
) : GoodState(balance, cliStatus)
