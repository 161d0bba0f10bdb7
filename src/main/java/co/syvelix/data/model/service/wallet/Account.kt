/*
 * Models a wallet account that Moshi reads from JSON and that can be written to a Parcel. The
 * status, lock and arrears fields feed derived flags for display, hold and payment. The credit
 * limit increase fields are combined per product type into a status to show and a web view target.
 * The repayment schedule and unlock eligibility are exposed as Observables supplied by delegates.
 * The nested enums map server strings to constants, and comparisons on the credit limit increase
 * enum follow its declaration order.
 */
package co.syvelix.data.model.service.wallet

import android.os.Parcelable
import co.syvelix.data.adapters.CreditLimitIncreaseBoolean
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.RefLink
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.util.UnsupportedAccountTypeException
import co.syvelix.util.toCamelCase
import com.squareup.moshi.Json
import io.reactivex.Observable
import kotlinx.android.parcel.Parcelize
import org.koin.standalone.KoinComponent
import org.threeten.bp.ZonedDateTime

@Parcelize
data class Account(
    val id: String,
    val status: AccountStatus,
    val balance: Balance,
    @Json(name = "consumer_id") val consumerId: Int,
    @Json(name = "arrear_detail") val arrears: Arrears?,
    @Json(name = "due_date") val dueDate: ZonedDateTime?,
    @Json(name = "statement_date") val statementDate: ZonedDateTime?,
    @Json(name = "account_type") val type: AccountType,
    @Json(name = "locked") val isLocked: Boolean = false,
    @Json(name = "_links") val refLinks: List<RefLink>?,
    @CreditLimitIncreaseBoolean @Json(name = "creditProfileLimitEligibility") val isCreditLimitIncreaseAvailable: Boolean,
    @Json(name = "creditProfileLimitStatus") val creditLimitIncreaseStatus: CreditLimitIncreaseStatus?
) : KoinComponent, Parcelable {
    /**
     * These delegated properties are declared outside the primary constructor, so they are left
     * out of equals, copy and the parcelized data.
     */
    val repaymentSchedule: Observable<ApiResult<RepaymentSchedule>> by RepaymentScheduleManager.RepaymentScheduleDelegate()
    val unlockEligibility: Observable<ApiResult<UnlockEligibility>> by UnlockEligibilityManager.UnlockEligibilityDelegate()
    val productType
        get() = type.product

    /**
     * Accounts in arrears are still shown, while closed and charged-off accounts are hidden.
     */
    val shouldDisplay
        get() = when (status) {
            AccountStatus.ACTIVE,
            AccountStatus.OPERATIONAL,
            AccountStatus.ARREARS -> true
            else -> false
        }
    val isActive
        get() = when (status) {
            AccountStatus.ACTIVE,
            AccountStatus.OPERATIONAL -> true
            else -> false
        }
    /**
     * The account is on hold when it is locked or has any arrears detail, whatever its status.
     */
    val isOnHold
        get() = isLocked || arrears != null

    val isPaymentRequired: Boolean
        get() = balance.spent > 0

    /**
     * Any product other than ZIP_PAY or ZIP_MONEY throws UnsupportedAccountTypeException, so
     * callers must check the product first.
     */
    val displayCreditLimitIncreaseStatus: CreditLimitIncreaseStatus?
        get() = when (productType) {
            // For ZIP_PAY the server status is ignored and only the eligibility flag decides the
            // result: NOT_STARTED when eligible, otherwise null.
            ProductType.ZIP_PAY -> {
                if (!isCreditLimitIncreaseAvailable) {
                    null
                } else {
                    CreditLimitIncreaseStatus.NOT_STARTED
                }
            }
            // For example, APPROVED sorts before ACCEPTED and is kept, while DECLINED sorts after
            // it and falls back to the eligibility flag.
            ProductType.ZIP_MONEY -> {
                // Don't display an accepted or later status, go back to being eligible.
                val status = creditLimitIncreaseStatus?.takeIf { it < CreditLimitIncreaseStatus.ACCEPTED }

                // Otherwise use the server's status or show them as eligible if nothing came back
                status
                    ?: if (!isCreditLimitIncreaseAvailable) {
                        null
                    } else {
                        // If the only information we have is that they're eligible, then we'll show using current UX
                        CreditLimitIncreaseStatus.NOT_STARTED
                    }
            }
            else -> throw UnsupportedAccountTypeException()
        }

    /**
     * This checks the raw server status, not the displayed one, so a ZIP_MONEY account at APPROVED
     * opens the accept page.
     */
    val creditLimitIncreaseTarget
        get() = when {
            productType == ProductType.ZIP_MONEY && creditLimitIncreaseStatus == CreditLimitIncreaseStatus.APPROVED -> WebViewNavItemType.ACCEPT_LIMIT_INCREASE
            else -> WebViewNavItemType.LIMIT_INCREASE
        }

    val hasAvailableBalance: Boolean
        get() = balance.available > 0

    enum class AccountStatus {
        @Json(name = "active")
        ACTIVE,
        @Json(name = "operational")
        OPERATIONAL,
        @Json(name = "arrears")
        ARREARS,
        @Json(name = "closed")
        CLOSED,
        @Json(name = "chargedoff")
        CHARGEDOFF
    }

    /**
     * The < comparison in displayCreditLimitIncreaseStatus relies on this order, so inserting or
     * reordering constants changes which statuses are kept.
     */
    enum class CreditLimitIncreaseStatus {
        /* These are sorted from early stage to late stage,
         * default when comparing is ordinal - ordering.
         */
        @Json(name = "notStarted")
        NOT_STARTED,
        @Json(name = "inProgress")
        IN_PROGRESS,
        @Json(name = "submitted")
        SUBMITTED,
        @Json(name = "approved")
        APPROVED,
        @Json(name = "accepted")
        ACCEPTED,
        @Json(name = "declined")
        DECLINED,
        @Json(name = "cancelled")
        CANCELLED,
        @Json(name = "expired")
        EXPIRED,
        @Json(name = "declinedSeen")
        DECLINED_SEEN,
        DISABLED;

        /**
         * Only these four early-stage statuses count as displayable.
         */
        val isDisplayable: Boolean
            get() = this in arrayOf(
                NOT_STARTED,
                SUBMITTED,
                IN_PROGRESS,
                APPROVED
            )

        /**
         * NOT_STARTED is reported as "eligible", and every other constant is passed through
         * toCamelCase.
         */
        val trackingName: String
            get() = when (this) {
                NOT_STARTED -> "eligible"
                else -> toCamelCase()
            }

        /**
         * This returns null for every status except NOT_STARTED, which works for any product, and
         * APPROVED, which needs ZIP_MONEY.
         */
        fun getNavTarget(product: ProductType): WebViewNavItemType? {
            return when (this) {
                APPROVED -> WebViewNavItemType.ACCEPT_LIMIT_INCREASE
                    .takeIf { product == ProductType.ZIP_MONEY }
                NOT_STARTED -> WebViewNavItemType.LIMIT_INCREASE
                else -> null
            }
        }
    }
}
