/*
 * Fetches accounts through the current flow's account API and marks one as selected before
 * returning the list; a single account is fetched by id and returned unchanged.
 */
package co.syvelix.sdk.core.internal.data.repository

import co.syvelix.sdk.core.internal.data.model.api.Account

internal object AccountRepository : AbstractRepository() {

    suspend fun getAccounts(): List<Account> {
        logger.debug("Fetching accounts data...")

        val response = apiModule.accountApi.getAccounts()
        val accounts = response.accounts

        // The account whose id equals defaultAccountId wins, else the first one; an empty list
        // leaves nothing selected and is returned empty.
        val defaultAccount = accounts.firstOrNull { item -> item.id == response.defaultAccountId } ?: accounts.firstOrNull()

        defaultAccount?.apply {
            selected = true
        }

        return accounts
    }

    suspend fun getAccount(accountId: String): Account {
        return apiModule.accountApi.getAccount(accountId)
    }
}
