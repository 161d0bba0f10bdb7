/*
 * Base view model that holds the customer and account list loaded from the repositories.
 * fetchAccounts and fetchCustomer must both finish before the other properties are read, and
 * isCheckoutReady reports whether they have.
 */
package co.syvelix.sdk.internal.ui.common.viewmodel

import androidx.lifecycle.ViewModel
import co.syvelix.sdk.core.internal.data.model.api.Account
import co.syvelix.sdk.core.internal.data.model.api.Customer
import co.syvelix.sdk.core.internal.data.repository.AccountRepository
import co.syvelix.sdk.core.internal.data.repository.CustomerRepository
import co.syvelix.sdk.core.internal.error.exception.AccountNotFoundException

internal abstract class ZipAccountViewModel : ViewModel() {
    lateinit var customer: Customer
    lateinit var accounts: List<Account>

    /**
     * Throws if no account is marked selected, or if it is read before accounts has been set.
     */
    val selectedAccount: Account
        get() = accounts.first { it.selected }

    // An account is available when it is not locked.
    val hasAvailableAccount: Boolean
        get() = accounts.any { !it.isLocked }

    val isCheckoutReady: Boolean
        get() = this::customer.isInitialized && this::accounts.isInitialized

    /**
     * An empty result is treated like a missing one: it throws AccountNotFoundException and leaves
     * any earlier accounts value in place.
     */
    suspend fun fetchAccounts(): List<Account> =
        AccountRepository.getAccounts().takeIf { it.isNotEmpty() }
            ?.also { accounts = it }
            ?: throw AccountNotFoundException()

    suspend fun fetchCustomer() {
        customer = CustomerRepository.getCustomer()
    }
}
