/*
 * Types bound for the session: string-keyed in-memory caches, a feature-toggle repository that
 * forwards to ExperimentsManager, marker interfaces implemented by holder classes, and a session
 * repository that builds one UserContext and keeps it. Nothing here is persisted; each map and
 * cached context lasts only as long as its instance.
 */
package co.syvelix.di

import android.content.Context

import co.syvelix.data.service.CustomerApi
import co.syvelix.data.service.MerchantsApi
import co.syvelix.data.service.WalletApi
import co.syvelix.util.experiments.ExperimentsManager
import co.syvelix.util.experiments.FeatureType

import okhttp3.OkHttpClient

import org.threeten.bp.ZoneId

/*
 * The session-wide stores and providers that repositoryModule registers. No screen of this app asks
 * Koin for them; each keeps what its definition hands it.
 */

class QRCache {
    /**
     * Plain mutable map with no eviction or locking; entries stay until the holder of the instance
     * removes them.
     */
    val codes: MutableMap<String, String> = mutableMapOf()
}

class SearchPageCacher {
    val pages: MutableMap<String, Any> = mutableMapOf()
}

class RegisteredCardsPageCacher {
    val pages: MutableMap<String, Any> = mutableMapOf()
}

interface FeatureToggleRepositoryInterface {
    fun isEnabled(feature: FeatureType): Boolean
}

class FeatureToggleRepository(private val experimentsManager: ExperimentsManager) : FeatureToggleRepositoryInterface {
    /**
     * Each call asks ExperimentsManager again; nothing is cached here.
     */
    override fun isEnabled(feature: FeatureType): Boolean = experimentsManager.isFeatureEnabled(feature)
}

interface MerchantRepository
interface MerchantCheckoutRepository
interface MarketingRepository
interface PromotionalCampaignRepository
interface MiscRepository

/**
 * Implements all five marker interfaces, so one instance can be bound to each of them.
 */
class ZipImageRepository(val appName: String, val apiClient: OkHttpClient) :
    MerchantRepository, MerchantCheckoutRepository, MarketingRepository, PromotionalCampaignRepository, MiscRepository

interface FeeBreakdownRepositoryInterface

class FeeBreakdownRepository(val walletApi: WalletApi) : FeeBreakdownRepositoryInterface

interface UserRepository
interface BankAccountRepository
interface MobilePairingRepository

class ZipUserRepository(
    val authApi: AuthManager,
    val signupApi: CustomerApi,
    val shopperApi: MerchantsApi,
    val timeZoneInfo: ZoneId
) : UserRepository, BankAccountRepository, MobilePairingRepository

data class UserDetails(val loggedIn: Boolean)

data class UserContext(val userDetails: UserDetails)

enum class FetchStrategy { CacheIfAvailable }

interface UserDetailsProvider {
    val userDetails: UserDetails
}

interface UserContextProvider {
    val userContext: UserContext?
}

class UserSessionExpiredWorkerHelper(val context: Context)

class UserSessionRepository(private val sessionProvider: AuthManager, private val authApi: CustomerApi) {
    /**
     * Recomputed on every read from sessionProvider.isLoggedIn().
     */
    val userDetails: UserDetails get() = UserDetails(sessionProvider.isLoggedIn())

    private var cachedContext: UserContext? = null

    fun getUserContext(strategy: FetchStrategy): UserContext? = when (strategy) {
        // The first call builds a context from the login state at that moment and keeps it; later
        // calls return that same context. Example: a first call while logged out caches
        // loggedIn=false, which stays after a login.
        FetchStrategy.CacheIfAvailable -> cachedContext ?: UserContext(userDetails).also { cachedContext = it }
    }
}
