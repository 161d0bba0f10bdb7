/*
 * Keeps one unlock-eligibility result stream per Account in a process-wide map, created lazily the
 * first time an Account's delegated property is read. Each cache entry starts a request when built
 * and pushes results into a BehaviorRelay, so late subscribers and canUnlock see the latest value.
 * refreshCache re-requests for every cached entry, while clearCache drops them all so the next
 * property read builds a fresh entry.
 */
package co.syvelix.data.model.service.wallet

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.getData
import co.syvelix.data.model.service.base.ApiResultCacheManager
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.service.CustomerOperationsApi
import co.syvelix.util.manualDisposable
import co.syvelix.util.getOsVersion
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.koin.standalone.KoinComponent

/**
 * Helper for calling the UnlockEligibility API for locked accounts, caching the result per account.
 */
object UnlockEligibilityManager : ApiResultCacheManager {

    private val cache = mutableMapOf<Account, UnlockEligibilityCacheData>()

    /**
     * Returns false when no entry exists, no result has arrived yet, or the result carries no
     * data.
     */
    fun canUnlock(ref: Account) = cache[ref]?.relay?.value?.getData()?.canUnlock ?: false

    override fun refreshCache() = cache.values.forEach(UnlockEligibilityCacheData::refresh)

    override fun clearCache() = cache.clear()

    class UnlockEligibilityDelegate {
        operator fun provideDelegate(ref: Account, prop: KProperty<*>) = delegate()

        private fun delegate() = object : ReadOnlyProperty<Account, Observable<ApiResult<UnlockEligibility>>> {
            override fun getValue(thisRef: Account, property: KProperty<*>): Observable<ApiResult<UnlockEligibility>> {
                // Lookup relies on Account equality as the map key; on a miss the new entry fires
                // its request from init before it is stored.
                return cache[thisRef]?.relay ?: UnlockEligibilityCacheData(thisRef.id, thisRef.isLocked).also {
                    cache[thisRef] = it
                }.relay
            }
        }
    }

    class UnlockEligibilityCacheData(private val accountId: String, private val isLocked: Boolean) : KoinComponent {

        val relay: BehaviorRelay<ApiResult<UnlockEligibility>> = BehaviorRelay.create()
        private var disposable: Disposable by manualDisposable()

        init {
            refresh()
        }

        fun refresh() {
            // Unlocked accounts never send a request, so their relay stays empty and canUnlock
            // reports false.
            if (!isLocked) return

            // Each call reassigns the delegated disposable, and subscribe(relay) forwards every
            // emission into the shared relay.
            disposable = getKoin().get<CustomerOperationsApi>()
                .getUnlockEligibility(
                    accountId,
                    mapOf(
                        "Device.OS" to "android",
                        "Device.Browser" to "Chrome",
                        "Device.Version" to getOsVersion(),
                        "CustomerId" to (UserPreferences.customerId ?: ""), // blank string if null
                    ),
                )
                .subscribe(relay)
        }
    }
}
