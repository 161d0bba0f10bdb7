/*
 * Turns an account-list API result into a stream that emits exactly one ZIP_PAY account result. A
 * success that contains a ZIP_PAY account gives ApiSuccess. A success with no ZIP_PAY account
 * gives ApiError with zipMoneyNotsupportedForTapAndZip.
 */
package co.syvelix.view.tapandzip

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.getData
import co.syvelix.data.model.service.wallet.Account
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object ZipPayAccountMapper : Function<ApiResult<List<Account>>, ObservableSource<ApiResult<Account>>> {
    override fun apply(it: ApiResult<List<Account>>): ObservableSource<ApiResult<Account>> {
        val data = it.getData()
        val result: ApiResult<Account> = if (data != null) {
            data.firstOrNull { acc ->
                acc.productType == ProductType.ZIP_PAY
            }?.let { acc -> ApiSuccess(acc) } ?: ApiError(zipMoneyNotsupportedForTapAndZip)
        } else {
            // A null payload is treated as a failure, and its throwable is passed on in a new
            // ApiError.
            ApiError((it as ApiError<*>).throwable)
        }
        return Observable.just(result)
    }
}
