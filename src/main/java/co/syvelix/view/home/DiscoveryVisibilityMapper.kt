/*
 * Maps a wallet overview result to a Boolean visibility result. The result is true only when the
 * wallet should be displayed and none of its accounts is locked.
 */
package co.syvelix.view.home

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.wallet.Wallet
import io.reactivex.functions.Function

/** Determines whether to show the discover feed, use locked account as a proxy */
@Suppress("UNCHECKED_CAST")
class DiscoveryVisibilityMapper<T, R> : Function<ApiResult<out T>, ApiResult<out R>> {
    override fun apply(t: ApiResult<out T>): ApiResult<out R> = t.let {
        when (it) {
            is ApiSuccess -> {
                try {
                    // A payload that is not a Wallet throws here, and the exception is returned as
                    // an ApiError instead of being rethrown.
                    val overview = it.data as Wallet
                    if (overview.shouldDisplay) {
                        // An empty account list has no locked accounts, so it yields true.
                        overview.accounts.none { ac -> ac.isLocked }
                    } else {
                        false
                    }
                } catch (t: Exception) {
                    return ApiError<R>(t)
                }.let { shown -> ApiSuccess(shown) as ApiResult<out R> }
            }
            is ApiError -> ApiError<R>(it.throwable)
        }
    }
}
