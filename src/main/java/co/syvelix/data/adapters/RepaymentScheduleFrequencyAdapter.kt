package co.syvelix.data.adapters

import co.syvelix.data.model.service.wallet.RepaymentSchedule
import com.squareup.moshi.FromJson

/**
 * Adapter for [RepaymentSchedule.Frequency] to adapt network ints
 * to enumerator cases.
 */
object RepaymentScheduleFrequencyAdapter {
    /**
     * The int is an ordinal: 0 is the first case. Out of range gives null.
     */
    @FromJson fun fromJson(jsonValue: Int?): RepaymentSchedule.Frequency? =
        RepaymentSchedule.Frequency.values().getOrNull(jsonValue!!)
}
