package co.syvelix.view.common

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.data
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.Balance
import co.syvelix.data.model.service.wallet.RepaymentSchedule
import co.syvelix.data.model.service.wallet.UnlockEligibility
import org.threeten.bp.ZonedDateTime

/**
 * The state of a wallet that is locked
 *
 * @property balance The current balance of the wallet
 * @property scheduleResult The result of fetching the repayment schedule
 * @property unlockEligibilityResult The state of eligibility to unlock the wallet
 * @property account The customer account that can be interacted with
 * @property dueDate The date that a payment is due
 *
 * @see BadState
 * @see HasSchedule
 */
data class Locked(
    override val balance: Balance,
    override val scheduleResult: ApiResult<RepaymentSchedule>,
    val unlockEligibilityResult: ApiResult<UnlockEligibility>,
    val account: Account,
    override val dueDate: ZonedDateTime?
) : BadState(balance), HasSchedule {

    /**
     * Denotes whether the wallet is able to be unlocked, false when the eligibility result holds
     * no data
     */
    val canUnlock get() = unlockEligibilityResult.data?.canUnlock ?: false
}
