/*
 * Maps an account list to at most one unlock-eligibility result for the first ZIP_PAY account, as
 * an Rx flatMap step. With no such account the returned stream completes without emitting. A
 * locked account yields only the first value of its eligibility stream. An unlocked account yields
 * a single ApiError carrying UnlockEligibilityPendingResultException.
 */
package co.syvelix.view.tapandzip

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.UnlockEligibility
import co.syvelix.view.home.UnlockEligibilityPendingResultException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object UnlockEligibilityMapper : Function<List<Account>, ObservableSource<ApiResult<UnlockEligibility>>> {

    override fun apply(accs: List<Account>): ObservableSource<ApiResult<UnlockEligibility>> {
        val accountZipPay =
            accs.firstOrNull { it.productType == ProductType.ZIP_PAY } ?: return Observable.empty()

        return if (accountZipPay.isLocked) {
            accountZipPay.unlockEligibility.take(1)
        } else {
            // The account isn't locked, so there is no eligibility result to wait for
            Observable.just(ApiError<UnlockEligibility>(UnlockEligibilityPendingResultException))
        }
    }
}
