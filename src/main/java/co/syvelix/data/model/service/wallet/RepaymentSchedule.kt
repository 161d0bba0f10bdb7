/*
 * Describes a repayment plan: how often payments recur, the amount and date of a payment, and an
 * optional repayment method, with snake_case JSON keys mapped.
 */
package co.syvelix.data.model.service.wallet

import java.util.Locale
import com.squareup.moshi.Json

import org.threeten.bp.ZonedDateTime

data class RepaymentSchedule(
    val frequency: Frequency,
    @Json(name = "schedule_amount") val scheduleAmount: Double,
    @Json(name = "schedule_date") val scheduleDate: ZonedDateTime,
    @Json(name = "repayment_method_id") val repaymentMethodId: String?
) {
    enum class Frequency {
        ONCE,
        WEEKLY,
        FORTNIGHTLY,
        MONTHLY;

        /**
         * Lowercases the constant name with the root locale, so FORTNIGHTLY reads "fortnightly"
         * whatever the device language.
         */
        val displayName: String
            get() = name.lowercase(Locale.ROOT)
    }
}
