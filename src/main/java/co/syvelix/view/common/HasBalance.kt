package co.syvelix.view.common

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.Balance
import co.syvelix.data.model.service.wallet.RepaymentSchedule

import org.threeten.bp.ZonedDateTime

/**
 * Account state with a balance, its repayment schedule request result and the next due date
 * */
data class HasBalance(
    override val balance: Balance,
    override val cliStatus: Account.CreditLimitIncreaseStatus,
    override val scheduleResult: ApiResult<RepaymentSchedule>,
    override val dueDate: ZonedDateTime?,
) : HasSchedule, GoodState(balance, cliStatus)
