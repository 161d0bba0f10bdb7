/*
 * Consumer that ignores the string it receives, which may be null, and clears the repayment
 * schedule and unlock eligibility manager caches each time.
 */
package co.syvelix.di

import co.syvelix.data.model.service.wallet.RepaymentScheduleManager
import co.syvelix.data.model.service.wallet.UnlockEligibilityManager
import io.reactivex.functions.Consumer

@Suppress("unused")
object CacheClearingConsumer : Consumer<String> {
    override fun accept(t: String?) {
        RepaymentScheduleManager.clearCache()
        UnlockEligibilityManager.clearCache()
    }
}
