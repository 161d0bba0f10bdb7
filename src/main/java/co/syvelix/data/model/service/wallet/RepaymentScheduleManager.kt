/*
 * Caches one repayment-schedule stream per Account and exposes it through a property delegate. The
 * first read of a delegated property on an account creates a cache entry. That entry's init
 * subscribes its relay to the AccountsApi call straight away. Later reads return the same
 * BehaviorRelay, so new subscribers receive the latest result. refreshCache re-requests every
 * cached entry, and clearCache drops them all so the next read builds fresh ones.
 */
package co.syvelix.data.model.service.wallet

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.base.ApiResultCacheManager
import co.syvelix.data.service.AccountsApi
import co.syvelix.util.manualDisposable

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.disposables.Disposables

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

import org.koin.standalone.KoinComponent
import org.koin.standalone.get

object RepaymentScheduleManager : ApiResultCacheManager {
    /**
     * Keyed by Account itself, so accounts that compare equal share one entry.
     */
    private val cache = mutableMapOf<Account, RepaymentScheduleCacheData>()

    class RepaymentScheduleCacheData(
        private val accountId: String,
        private val shouldDisplay: Boolean
    ) : KoinComponent {
        val relay = BehaviorRelay.create<ApiResult<RepaymentSchedule>>()
        private var disposable by manualDisposable()

        // The relay initializer sits above this block, so it already exists when refresh
        // subscribes to it.
        init {
            refresh()
        }

        fun refresh() {
            // Accounts not meant to display a schedule make no request, and their relay never
            // emits.
            if (!shouldDisplay) {
                return
            }

            disposable = get<AccountsApi>().getRepaymentSchedule(accountId).subscribe(relay)
        }
    }

    class RepaymentScheduleDelegate {
        operator fun provideDelegate(
            ref: Account,
            prop: KProperty<*>
        ): ReadOnlyProperty<Account, Observable<ApiResult<RepaymentSchedule>>> = delegate()

        // Each account gets one cached schedule stream, created on first access
        private fun delegate(): ReadOnlyProperty<Account, Observable<ApiResult<RepaymentSchedule>>> =
            object : ReadOnlyProperty<Account, Observable<ApiResult<RepaymentSchedule>>> {
                override operator fun getValue(
                    thisRef: Account,
                    property: KProperty<*>
                ): Observable<ApiResult<RepaymentSchedule>> {
                    val cacheData = cache.getOrPut(thisRef) {
                        RepaymentScheduleCacheData(thisRef.id, thisRef.shouldDisplay)
                    }
                    return cacheData.relay
                }
            }
    }

    override fun clearCache() {
        // Existing entries are removed; the next property read creates a new entry and sends a new
        // request.
        cache.clear()
    }

    override fun refreshCache() {
        cache.values.forEach { it.refresh() }
    }
}
