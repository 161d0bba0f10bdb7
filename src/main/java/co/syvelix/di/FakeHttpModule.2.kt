package co.syvelix.di

import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.Arrears
import co.syvelix.data.model.service.wallet.Balance
import co.syvelix.util.defaultZipTimeZone
import com.jakewharton.rxrelay2.BehaviorRelay
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

/**
 * Extensions for toggling mocked account state on a relay.
 */

var BehaviorRelay<Account>.isLocked
    get() = this.value!!.isLocked
    set(isLocked) {
        // The relay must already hold an Account, or value!! throws. Each setter copies the
        // current account and re-emits it, so subscribers see the change.
        val account = this.value!!.copy(
            isLocked = isLocked
        )
        this.accept(account)
    }

var BehaviorRelay<Account>.hasBalance
    get() = this.value!!.isPaymentRequired
    set(hasBalance) {
        // With a balance, the available amount is random from 920.00 to 999.99 (92000..99999 /
        // 100) and the due date is 1 to 28 days in the past. Without one, it is 1000.0 and there
        // is no due date.
        val account = this.value!!.copy(
            balance = Balance(if (hasBalance) (92000 until 100000).random() / 100.0 else 1000.0, 0.0, 1000.0),
            dueDate = if (hasBalance) randomZipApiDate(false) else null
        )
        this.accept(account)
    }

var BehaviorRelay<Account>.hasArrears
    get() = this.value!!.arrears != null
    set(hasArrears) {
        // The arrears date also becomes the account due date, so the two always match.
        val date = randomZipApiDate(false)
        val account = this.value!!.copy(
            arrears = if (hasArrears) Arrears(dueDate = date, amountDue = 100.0) else null,
            dueDate = if (hasArrears) date else this.value!!.dueDate
        )
        this.accept(account)
    }

var BehaviorRelay<Account>.cliStatus
    get() = this.value!!.displayCreditLimitIncreaseStatus ?: Account.CreditLimitIncreaseStatus.DISABLED
    set(cliStatus) {
        // DISABLED is stored as a null status with the enabled flag off. The getter maps null back
        // to DISABLED.
        val account = this.value!!.copy(
            isCreditLimitIncreaseEnabled = cliStatus != Account.CreditLimitIncreaseStatus.DISABLED,
            creditLimitIncreaseStatus = if (cliStatus == Account.CreditLimitIncreaseStatus.DISABLED) null else cliStatus
        )
        this.accept(account)
    }

// mock dates to be in the future or past in 1 day increments from now until 28 days.
private fun randomZipApiDate(isFuture: Boolean = true): ZonedDateTime {
    // Midnight in defaultZipTimeZone, so mock dates have no time part. The offset is 1..28
    // inclusive, so the date is never today.
    val today = ZonedDateTime.now(defaultZipTimeZone).truncatedTo(ChronoUnit.DAYS)
    val randomNumberOfDays = (1..28).random()

    return if (isFuture) {
        today.plusDays(randomNumberOfDays.toLong())
    } else {
        today.plusDays(-randomNumberOfDays.toLong())
    }
}
