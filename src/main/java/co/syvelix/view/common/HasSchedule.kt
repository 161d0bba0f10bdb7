package co.syvelix.view.common

import co.syvelix.ZipApp
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.getData
import co.syvelix.data.model.service.wallet.Balance
import co.syvelix.data.model.service.wallet.RepaymentSchedule
import co.syvelix.util.RepaymentsNegativeDateException
import co.syvelix.util.logNonFatalException

import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit

/**
 * State that carries a repayment schedule and a due date for its balance
 * */
interface HasSchedule {

    val balance: Balance
    val scheduleResult: ApiResult<RepaymentSchedule>
    val dueDate: ZonedDateTime?

    /**
     * Formats the upcoming payment from a string array indexed by the days until due (0, 1, 2 or more).
     * Returns null when there is no schedule data or no due date.
     * */
    fun getUpcomingPaymentString(upcomingPaymentFormatArray: Int): String? {
        val scheduleData = scheduleResult.getData()
        var upcomingPayment: String? = null
        scheduleData?.let { data ->
            var scheduleAmount = data.scheduleAmount
            // Schedule data is present here, so this is non-null. When the spent amount fits
            // within the schedule amount, the spent amount is shown instead.
            if (isRecurringOnce!!) {
                scheduleAmount = balance.spent
            }
            dueDate?.let { zonedDateTime ->
                val daysUntilDue = LocalDate.now().atStartOfDay(ZoneId.systemDefault())
                    .until(zonedDateTime.withZoneSameInstant(ZoneId.systemDefault()), ChronoUnit.DAYS).toInt()

                // A past due date is only logged. The format index still clamps to 0, but the
                // negative count is passed to the format.
                if (daysUntilDue < 0) {
                    logNonFatalException(RepaymentsNegativeDateException())
                }

                // For example, 0 days picks item 0, 1 picks item 1, and 5 picks item 2.
                val format = ZipApp.context.resources.getStringArray(upcomingPaymentFormatArray)
                    .get(daysUntilDue.coerceIn(0, 2))
                upcomingPayment = String.format(format, scheduleAmount.toDollarString(), daysUntilDue)
            }
        }
        return upcomingPayment
    }

    /**
     * True when the spent amount is within the scheduled amount, null without schedule data
     * */
    val isRecurringOnce: Boolean?
        get() {
            val data = scheduleResult.getData()
            return if (data != null) balance.spent <= data.scheduleAmount else null
        }
}
