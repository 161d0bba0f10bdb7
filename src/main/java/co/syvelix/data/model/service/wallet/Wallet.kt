package co.syvelix.data.model.service.wallet

import co.syvelix.data.model.service.ProductType
import com.squareup.moshi.Json

data class Wallet (
    @Json(name = "accounts") val _accounts: List<Account> = emptyList(),
    @Json(name = "applications") val _applications: List<Application> = emptyList(),
    val offers: List<Offer> = emptyList(),
) {

    /**
     * Always filter out [ProductType.UNKNOWN] accounts from the wallet listing.
     */
    val accounts get() = _accounts.filter { it.productType != ProductType.UNKNOWN }

    /**
     * Always filter out [ProductType.UNKNOWN] applications from the wallet listing.
     */
    val applications get() = _applications.filter { it.product != ProductType.UNKNOWN }

    /**
     * This wallet currently has applications/accounts that need displaying in the app.
     */
    val shouldDisplay: Boolean
    private val shouldOnlyDisplayAccounts: Boolean
    val isOnboarding: Boolean

    init {
        // Runs once at construction over the UNKNOWN-filtered lists; later reads of these flags do
        // not recompute.
        val accountDisplay = accounts.any { it.shouldDisplay }
        val applicationDisplay = applications.any { it.shouldDisplay }

        shouldDisplay = accountDisplay || applicationDisplay
        shouldOnlyDisplayAccounts = accountDisplay && !applicationDisplay
        // True only for one unlocked ACTIVE or OPERATIONAL account and no displayed application.
        // Add a displayed application and this becomes false.
        isOnboarding = if (shouldOnlyDisplayAccounts && accounts.size == 1) {
            accounts.first().run {
                !isLocked && status in listOf(Account.AccountStatus.ACTIVE, Account.AccountStatus.OPERATIONAL)
            }
        } else {
            false
        }
    }
}
